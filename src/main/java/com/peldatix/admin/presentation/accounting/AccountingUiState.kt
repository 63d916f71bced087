/*
 * Holds the immutable snapshot of the accounting screen, which AccountingViewModel replaces
 * through copy on every change: access flag, display currency, SAR totals, merged transactions,
 * local expenses, staff, filter text and one-shot messages.
 */
package com.peldatix.admin.presentation.accounting

import com.peldatix.admin.domain.model.StaffMember

/**
 * All money fields hold SAR amounts; selectedCurrency affects only how formatAmount displays them.
 */
data class AccountingUiState(
    val isLoading: Boolean = false,
    val isAuthorized: Boolean = true,
    val selectedCurrency: String = "SAR",
    val availableCurrencies: List<CurrencyInfo> = DEFAULT_CURRENCIES,
    val totalRevenue: Double = 0.0,
    val totalExpenses: Double = 0.0,
    val totalPayroll: Double = 0.0,
    val netProfit: Double = 0.0,
    val profitMarginPercent: Double = 0.0,
    val completedOrdersCount: Int = 0,
    val transactions: List<FinancialTransaction> = emptyList(),
    val expenses: List<ExpenseEntry> = emptyList(),
    val staffMembers: List<StaffMember> = emptyList(),
    val filterType: String = "ALL",
    val searchQuery: String = "",
    val isAddExpenseOpen: Boolean = false,
    val successMessage: String? = null,
    val errorMessage: String? = null
)
