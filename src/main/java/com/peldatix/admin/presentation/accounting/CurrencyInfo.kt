/*
 * Describes one display currency; rateFromSar multiplies a SAR amount into it.
 */
package com.peldatix.admin.presentation.accounting

data class CurrencyInfo(
    val code: String,
    val symbol: String,
    val nameAr: String,
    val rateFromSar: Double
)
