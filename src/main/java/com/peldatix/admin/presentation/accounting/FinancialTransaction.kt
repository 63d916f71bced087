/*
 * Immutable record of one transaction; unlike ExpenseEntry, none of its eight fields has a
 * default, so each must be given.
 */
package com.peldatix.admin.presentation.accounting

data class FinancialTransaction(
    val id: String,
    val title: String,
    val subtitle: String,
    val amount: Double,
    val date: String,
    val type: String,
    val category: String,
    val reference: String,
)
