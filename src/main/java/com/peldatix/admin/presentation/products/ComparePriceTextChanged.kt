/*
 * Text-change callback: each new string replaces the value held in comparePriceStr state.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.runtime.MutableState

internal class ComparePriceTextChanged(private val comparePriceStr: MutableState<String>) : (String) -> Unit {
            override fun invoke(text: String) { comparePriceStr.value = text }
        }
