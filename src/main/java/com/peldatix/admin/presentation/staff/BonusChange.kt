/*
 * Stores each edit of the bonus text in its state, raw and unchecked.
 */
package com.peldatix.admin.presentation.staff

import androidx.compose.runtime.MutableState

internal class BonusChange(private val bonusStr: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) { bonusStr.value = text }
}
