/*
 * Copies every typed deduction text into the shared state without parsing or checking it.
 */
package com.peldatix.admin.presentation.staff

import androidx.compose.runtime.MutableState

internal class DeductionChange(private val deductionStr: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) { deductionStr.value = text }
}
