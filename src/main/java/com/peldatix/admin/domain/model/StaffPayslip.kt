/*
 * Holds one month's pay breakdown and payment record; netSalary is stored rather than computed,
 * and only paymentStatus and paymentMethod have non-empty defaults.
 */
package com.peldatix.admin.domain.model

data class StaffPayslip(
    val id: String = "",
    val month: String = "",
    val baseSalary: Double = 0.0,
    val bonus: Double = 0.0,
    val commission: Double = 0.0,
    val deductions: Double = 0.0,
    val netSalary: Double = 0.0,
    val paymentStatus: String = "PAID",
    val paymentDate: String = "",
    val referenceNumber: String = "",
    val taxes: Double = 0.0,
    val paymentMethod: String = "تحويل بنكي IBAN"
)
