/*
 * Builds a text-change callback that writes each new value into the shared notes state.
 */
package com.peldatix.admin.presentation.delivery

import androidx.compose.runtime.MutableState

internal fun notesChangeHandler(notes: MutableState<String>): (String) -> Unit = {
    notes.value = it
}
