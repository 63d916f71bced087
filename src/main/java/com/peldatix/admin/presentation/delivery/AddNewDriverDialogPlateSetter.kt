/*
 * Copies each new text into the plate state held by this setter, replacing the old value, so any
 * composable reading that state recomposes with it.
 */
package com.peldatix.admin.presentation.delivery

import androidx.compose.runtime.MutableState

@Suppress("Unused")
internal class AddNewDriverDialogPlateSetter(
    private val plate: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        plate.value = text
    }
}
