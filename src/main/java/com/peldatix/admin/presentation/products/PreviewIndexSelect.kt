/*
 * Click callback bound to one fixed index, which it writes into the shared 360 preview state.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.runtime.MutableState

class PreviewIndexSelect(
    private val idx: Int,
    private val preview360Index: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        preview360Index.value = idx
    }
}
