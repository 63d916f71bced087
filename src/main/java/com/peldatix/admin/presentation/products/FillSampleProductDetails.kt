package com.peldatix.admin.presentation.products

import androidx.compose.runtime.MutableState

internal class FillSampleProductDetails(
    private val name: MutableState<String>,
    private val nameAr: MutableState<String>,
    private val description: MutableState<String>,
) : () -> Unit {
    /**
     * Used as a no-argument callback. It writes through MutableState, so composables reading these
     * fields recompose with the sample text.
     */
    override fun invoke() {
        // The English name is only filled in when empty; the Arabic fields are always overwritten.
        if (name.value.isBlank()) name.value = "Royal Sovereign Chronograph Watch"
        nameAr.value = "ساعة رويال سوفرين سويسرية كرونوغراف ذهب عيار 18"
        description.value = "قطعة فاخرة مصنوعة بحرفية سويسرية متقنة من الذهب الخالص عيار 18 قيراط مع زجاج ياقوتي مضاد للخدش، مصحوبة بشهادة الأصالة الملكية وضمان معتمد."
    }
}
