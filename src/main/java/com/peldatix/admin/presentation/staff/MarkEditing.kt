/*
 * Switches the shared editing flag on; calling it again leaves it true.
 */
package com.peldatix.admin.presentation.staff

import androidx.compose.runtime.MutableState

internal class MarkEditing(private val isEditing: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { isEditing.value = true }
}
