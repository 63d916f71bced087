/*
 * Copies each new text into the phone state held by this setter, replacing the old value, so any
 * composable reading that state recomposes with it.
 */
package com.peldatix.admin.presentation.delivery

import androidx.compose.runtime.MutableState

@Suppress("Unused")
internal class AddNewDriverDialogPhoneSetter(
    private val phone: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        phone.value = text
    }
}
