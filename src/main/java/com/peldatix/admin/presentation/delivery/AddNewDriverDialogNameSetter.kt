package com.peldatix.admin.presentation.delivery

import androidx.compose.runtime.MutableState

@Suppress("Unused")
internal class AddNewDriverDialogNameSetter(
    private val nameDelegate: MutableState<String>
) : Function1<String, Unit> {
    /**
     * Stores the text unchanged; Compose readers of this state recompose.
     */
    override fun invoke(it: String) {
        nameDelegate.value = it
    }
}
