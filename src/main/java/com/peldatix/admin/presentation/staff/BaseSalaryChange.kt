/*
 * Writes each edit of the base salary field's text into the shared state, unparsed.
 */
package com.peldatix.admin.presentation.staff

import androidx.compose.runtime.MutableState

internal class BaseSalaryChange(private val baseSalaryStr: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) { baseSalaryStr.value = text }
}
