/*
 * Immutable expense record whose every field has a default, so it can be built with no arguments;
 * amount is stored separately from originalAmount and originalCurrency, which defaults to SAR.
 */
package com.peldatix.admin.presentation.accounting

data class ExpenseEntry(
    val id: String = "",
    val title: String = "",
    val category: String = "OPERATIONS",
    val amount: Double = 0.0,
    val originalAmount: Double = 0.0,
    val originalCurrency: String = "SAR",
    val date: String = "",
    val receiptRef: String = "",
    val note: String = "",
)
