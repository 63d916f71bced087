/*
 * Builds the accounting dashboard by merging remote orders and staff payroll with expenses kept in
 * local SharedPreferences, and exposes the result as one StateFlow of AccountingUiState. Init
 * restores saved expenses and the chosen currency before the first fetch, so both count toward the
 * first totals. fetchAccountingData checks the role, loads orders and staff, computes SAR totals
 * and margin, and rebuilds the date-sorted transaction list. Adding or deleting an expense writes
 * the list to state and prefs first, then refetches so the totals include the change.
 */
package com.peldatix.admin.presentation.accounting

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldatix.admin.core.storage.SessionManager
import com.peldatix.admin.data.remote.OrderProductApi
import com.peldatix.admin.data.remote.SupportApi
import com.peldatix.admin.domain.model.StaffPayrollProfile
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Each rateFromSar multiplies a SAR amount, so the SAR entry with rate 1.0 is the base; lookups
 * below fall back to this first entry when a code is not found.
 */
val DEFAULT_CURRENCIES = listOf(
    CurrencyInfo("SAR", "ر.س", "ريال سعودي", 1.0),
    CurrencyInfo("USD", "$", "دولار أمريكي", 0.2667),
    CurrencyInfo("AED", "د.إ", "درهم إماراتي", 0.98),
    CurrencyInfo("EUR", "€", "يورو أوروبي", 0.245),
    CurrencyInfo("KWD", "د.ك", "دينار كويتي", 0.082),
    CurrencyInfo("QAR", "ر.ق", "ريال قطري", 0.97),
    CurrencyInfo("BHD", "د.ب", "دينار بحريني", 0.100),
    CurrencyInfo("OMR", "ر.ع", "ريال عماني", 0.102),
    CurrencyInfo("EGP", "ج.م", "جنيه مصري", 13.0),
)

@HiltViewModel
class AccountingViewModel @Inject constructor(
    application: Application,
    private val orderProductApi: OrderProductApi,
    private val supportApi: SupportApi,
    private val sessionManager: SessionManager,
    private val gson: Gson
) : AndroidViewModel(application) {

    // Stores two keys: saved_expenses as a Gson JSON list and selected_currency. Expenses are only
    // read from and written to this store, never sent through the APIs used here.
    private val prefs: SharedPreferences = application.getSharedPreferences("peldatix_accounting_prefs", Context.MODE_PRIVATE)

    private val _uiState = MutableStateFlow(AccountingUiState())
    val uiState: StateFlow<AccountingUiState> = _uiState.asStateFlow()

    // Order matters: expenses must be in state before fetchAccountingData runs, because the fetch
    // reads _uiState.value.expenses for its totals.
    init {
        loadExpensesFromPrefs()
        prefs.getString("selected_currency", null)?.let { _uiState.value = _uiState.value.copy(selectedCurrency = it) }
        fetchAccountingData()
    }

    // A missing, blank, unparsable or JSON-null value leaves expenses as an empty list instead of
    // failing construction.
    private fun loadExpensesFromPrefs() {
        try {
            val json = prefs.getString("saved_expenses", null)
            if (!json.isNullOrBlank()) {
                val listType = object : TypeToken<List<ExpenseEntry>>() {}.type
                val parsed: List<ExpenseEntry> = gson.fromJson(json, listType) ?: emptyList()
                _uiState.value = _uiState.value.copy(expenses = parsed)
            } else {
                // No saved expenses yet
                _uiState.value = _uiState.value.copy(expenses = emptyList())
            }
        } catch (e: Exception) {
            Log.e("AccountingVM", "Error loading expenses", e)
            _uiState.value = _uiState.value.copy(expenses = emptyList())
        }
    }

    // State is updated before the write, so the UI and the next fetch see the new list even if
    // serialization throws; apply writes in the background.
    private fun saveExpensesToPrefs(expensesList: List<ExpenseEntry>) {
        _uiState.value = _uiState.value.copy(expenses = expensesList)
        try {
            val json = gson.toJson(expensesList)
            prefs.edit().putString("saved_expenses", json).apply()
        } catch (e: Exception) {
            Log.e("AccountingVM", "Error saving expenses", e)
        }
    }

    // Each call launches its own coroutine and earlier ones are not cancelled, so with overlapping
    // calls the last to finish sets the final state.
    fun fetchAccountingData() {
        viewModelScope.launch {
            // Role-based access check
            if (!sessionManager.canViewFinancialsAndStaffPayroll()) {
                // Denied users get an error and isAuthorized false before any network call; totals
                // and transactions loaded earlier stay in state.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isAuthorized = false,
                    errorMessage = "🔒 عذراً، هذا القسم المالي ومسيرات رواتب الموظفين مخصص للمالك والمشرف العام والمدير فقط."
                )
                return@launch
            }

            // Clears an earlier error; successMessage is kept, so an add-expense confirmation
            // survives the refresh that follows it.
            _uiState.value = _uiState.value.copy(isLoading = true, isAuthorized = true, errorMessage = null)
            
            try {
                // Fetch real orders mapping to "Income"
                val orderRes = orderProductApi.getOrders(page = 0, size = 500)
                // Only page 0 with up to 500 orders is read; a non-success response silently
                // yields no orders, while a thrown exception goes to the outer catch.
                val fetchedOrders = if (orderRes.isSuccessful) {
                    orderRes.body()?.data?.content ?: emptyList()
                } else {
                    emptyList()
                }

                // Fetch real staff members mapping to Payroll Payments
                val staffRes = try {
                    supportApi.getStaffMembers()
                } catch (e: Exception) {
                    null
                }

                // Staff failures stay contained: a thrown call becomes null and, like a
                // non-success response, gives an empty staff list while orders still load.
                val staffMembers = if (staffRes != null && staffRes.isSuccessful) {
                    staffRes.body()?.data ?: emptyList()
                } else {
                    emptyList()
                }

                // Extract exact staff salaries dynamically
                var totalRealPayroll = 0.0
                // Staff with a payroll profile add lastDisbursedAmount; for staff without one the
                // else branch evaluates to 0.0. Example: 3000 and 4500 disbursed plus one staff
                // member without a profile give 7500.0.
                staffMembers.forEach { staff ->
                    totalRealPayroll += if (staff.payroll != null) {
                        staff.payroll.lastDisbursedAmount
                    } else {
                        staff.payroll?.baseSalary ?: 0.0
                    }
                }

                // Calculate real total revenue from fetched orders (excluding cancelled orders)
                val validOrders = fetchedOrders.filter { it.status.uppercase() != "CANCELLED" }
                // The status check is case-insensitive; the size of validOrders becomes
                // completedOrdersCount.
                val calculatedRevenue = validOrders.sumOf { it.totalAmount }
                val calculatedExpenses = _uiState.value.expenses.sumOf { it.amount } + totalRealPayroll
                val calculatedProfit = calculatedRevenue - calculatedExpenses
                // Example: revenue 10000, saved expenses 2000 and payroll 5500 give expenses 7500,
                // profit 2500 and margin 25.0; zero or negative revenue gives margin 0.0 instead
                // of a division by zero.
                val margin = if (calculatedRevenue > 0) (calculatedProfit / calculatedRevenue) * 100 else 0.0

                // Map fetched transactions
                val mappedTransactions = mutableListOf<FinancialTransaction>()

                // Add Income from Orders
                fetchedOrders.forEach { order ->
                    val isCancelled = order.status.uppercase() == "CANCELLED"
                    // Cancelled orders stay in the list but with type CANCELLED and amount 0.0, so
                    // they add nothing; the date is the first ten characters of createdAt.
                    mappedTransactions.add(
                        FinancialTransaction(
                            id = "ORD-${order.id}",
                            title = "طلب مبيعات ${order.orderNumber ?: "#${order.id}"}",
                            subtitle = if (isCancelled) {
                                "طلب ملغي (${order.customerName ?: order.customerEmail ?: "عميل"})"
                            } else {
                                "مبيعات مكتملة (${order.customerName ?: order.customerEmail ?: "عميل VIP"})"
                            },
                            amount = if (isCancelled) 0.0 else order.totalAmount,
                            date = order.createdAt?.take(10) ?: "2026-08-27",
                            type = if (isCancelled) "CANCELLED" else "INCOME",
                            category = "SALES",
                            reference = order.orderNumber ?: "ORD-${order.id}"
                        )
                    )
                }

                // Add Operational or Tech Expenses (from locally saved expenses)
                _uiState.value.expenses.forEach { expense ->
                    mappedTransactions.add(
                        FinancialTransaction(
                            id = expense.id,
                            title = expense.title,
                            subtitle = "سند صرف تشغيلي • ${getCategoryNameAr(expense.category)}",
                            amount = expense.amount,
                            date = expense.date,
                            type = "EXPENSE",
                            category = expense.category,
                            reference = expense.receiptRef
                        )
                    )
                }

                // Add real fetched staff salaries as Expense Transactions
                staffMembers.forEach { staff ->
                    // Staff without a payroll profile use an empty default profile
                    val payroll = staff.payroll ?: StaffPayrollProfile(staff.id)
                    // Falls back to currentNetPayable when nothing positive was disbursed, e.g.
                    // 0.0 disbursed and 4200 payable gives 4200; the payroll total above never
                    // uses currentNetPayable, so the two can differ.
                    val amount = payroll.lastDisbursedAmount.takeIf { it > 0.0 } ?: payroll.currentNetPayable
                    mappedTransactions.add(
                        FinancialTransaction(
                            id = "SAL-${staff.id}",
                            title = "راتب ومستحقات: ${staff.name}",
                            subtitle = "مسير رواتب ${staff.roleDisplayName} • ${payroll.bankName.take(15)}",
                            amount = amount,
                            date = payroll.lastDisbursedDate.ifBlank { "2026-08-25" },
                            type = "EXPENSE",
                            category = "SALARIES",
                            reference = "PAY-${staff.id}-202608"
                        )
                    )
                }

                // Sort by date descending
                mappedTransactions.sortByDescending { it.date }

                // The list was sorted by its date strings, which matches time order only while all
                // dates share the yyyy-MM-dd form; everything is written in one copy, so
                // collectors never see partial totals.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    totalRevenue = calculatedRevenue,
                    totalExpenses = calculatedExpenses,
                    totalPayroll = totalRealPayroll,
                    netProfit = calculatedProfit,
                    profitMarginPercent = margin,
                    completedOrdersCount = validOrders.size,
                    transactions = mappedTransactions,
                    staffMembers = staffMembers
                )

            } catch (e: Exception) {
                // Covers the orders call and all mapping; earlier totals stay, loading ends, and
                // errorMessage becomes the exception message, which may be null.
                Log.e("AccountingVM", "Error fetching accounting data", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.localizedMessage
                )
            }
        }
    }

    // Only stores the value; nothing in this class applies the filter or search to transactions.
    fun setFilterType(type: String) {
        _uiState.value = _uiState.value.copy(filterType = type)
    }

    fun setSearchQuery(query: String) {
        _uiState.value = _uiState.value.copy(searchQuery = query)
    }

    fun openAddExpense() {
        _uiState.value = _uiState.value.copy(isAddExpenseOpen = true)
    }

    fun closeAddExpense() {
        _uiState.value = _uiState.value.copy(isAddExpenseOpen = false)
    }

    // The stored code is what init restores; it is not checked against availableCurrencies, so
    // unknown codes reach formatAmount's fallback.
    fun selectCurrency(code: String) {
        _uiState.value = _uiState.value.copy(selectedCurrency = code)
        try {
            prefs.edit().putString("selected_currency", code).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Multiplies by rateFromSar and formats to two decimals with grouping. Example: 100 SAR in USD
    // gives 100 × 0.2667 = 26.67, shown as "26.67 $"; an unknown code falls back to SAR and shows
    // the amount unchanged.
    fun formatAmount(amountInSar: Double, currencyCode: String = uiState.value.selectedCurrency): String {
        // 1. Look up dynamic currency from state, fallback to the first default currency
        val currencyInfo = uiState.value.availableCurrencies.find { it.code == currencyCode } 
            ?: DEFAULT_CURRENCIES.first()
            
        // 2. Convert SAR base to selected currency
        val convertedAmount = amountInSar * currencyInfo.rateFromSar
        
        // 3. Format to 2 decimal places with symbol suffix
        val df = java.text.DecimalFormat("#,##0.00")
        return "${df.format(convertedAmount)} ${currencyInfo.symbol}"
    }

    fun addExpense(
        title: String,
        category: String,
        amount: Double,
        currencyCode: String = "SAR",
        date: String = "",
        receiptRef: String = "",
        note: String = ""
    ) {
        // Blank titles and zero or negative amounts are dropped silently, without any message.
        if (title.isBlank() || amount <= 0.0) return
        
        // 1. Convert amount to base SAR for bookkeeping
        val currencyInfo = uiState.value.availableCurrencies.find { it.code == currencyCode } 
            ?: DEFAULT_CURRENCIES.first()
        // The inverse of formatAmount: 26.67 USD / 0.2667 gives 100 SAR; a non-positive rate keeps
        // the amount as entered.
        val amountInSar = if (currencyInfo.rateFromSar > 0.0) {
            amount / currencyInfo.rateFromSar
        } else {
            amount
        }
        
        // The id is the last five digits of the current millisecond time; a blank date becomes
        // today in yyyy-MM-dd, and a blank receipt gets a random four-digit REF number.
        val newExpense = ExpenseEntry(
            id = "EXP-${System.currentTimeMillis().toString().takeLast(5)}",
            title = title.trim(),
            category = category,
            amount = amountInSar,
            originalAmount = amount,
            originalCurrency = currencyCode,
            date = date.ifBlank { java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(java.util.Date()) },
            receiptRef = receiptRef.trim().ifBlank { "REF-${(1000..9999).random()}" },
            note = note.trim()
        )
        
        // Prepends, so the saved list is newest first; saving must come before the refetch because
        // the fetch reads expenses from state.
        val updated = listOf(newExpense) + _uiState.value.expenses
        saveExpensesToPrefs(updated)
        
        _uiState.value = _uiState.value.copy(isAddExpenseOpen = false, successMessage = "✨ تم تسجيل سند الصرف المالي بنجاح!")
        
        // Refresh to recalculate dynamic sums
        fetchAccountingData()
    }

    // An unknown id leaves the list unchanged, yet it is still rewritten and a full refetch still
    // runs.
    fun deleteExpense(expenseId: String) {
        val updated = _uiState.value.expenses.filter { it.id != expenseId }
        saveExpensesToPrefs(updated)
        fetchAccountingData()
    }

    fun clearMessages() {
        _uiState.value = _uiState.value.copy(successMessage = null, errorMessage = null)
    }

    // Matching ignores case; any unlisted or empty category gets the general fallback label.
    private fun getCategoryNameAr(cat: String) = when (cat.uppercase()) {
        "SALARIES" -> "رواتب الموظفين"
        "SHIPPING" -> "الشحن والجمارك"
        "MARKETING" -> "التسويق والإعلانات"
        "SERVERS" -> "السيرفرات والتقنية"
        "PURCHASES" -> "مشتريات وبضائع"
        else -> "مصاريف تشغيلية عامة"
    }
}
