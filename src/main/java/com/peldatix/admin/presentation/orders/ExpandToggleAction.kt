/*
 * Flips a shared Boolean state each time it is invoked, usable as a click callback.
 */
package com.peldatix.admin.presentation.orders

import androidx.compose.runtime.MutableState

internal class ExpandToggleAction(
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
