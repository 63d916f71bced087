/*
 * Slider callback that stores the position as the 360 preview index; toInt truncates, so 2.9
 * becomes 2.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.runtime.MutableState

class PreviewIndexChange(
    private val preview360Index: MutableState<Int>
) : (Float) -> Unit {
    override fun invoke(sliderValue: Float) {
        preview360Index.value = sliderValue.toInt()
    }
}
