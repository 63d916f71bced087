/*
 * Keeps the IBAN field's latest text in its state, exactly as typed.
 */
package com.peldatix.admin.presentation.staff

import androidx.compose.runtime.MutableState

internal class IbanChange(private val ibanStr: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) { ibanStr.value = text }
}
