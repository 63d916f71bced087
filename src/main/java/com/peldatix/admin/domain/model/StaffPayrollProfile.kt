/*
 * Groups a staff member's pay settings, this month's adjustments, last payout and payslips; every
 * field has a default, so an empty constructor gives a complete profile.
 */
package com.peldatix.admin.domain.model

import kotlin.collections.emptyList

data class StaffPayrollProfile(
    val staffId: Long = 0,
    val baseSalary: Double = 3500.0,
    val commissionRate: Double = 2.5,
    val bankName: String = "مصرف الراجحي / Al Rajhi Bank",
    val ibanNumber: String = "SA0000000000000000000000",
    
    val currentMonthBonus: Double = 350.0,
    val currentMonthDeduction: Double = 0.0,
    val lastDisbursedAmount: Double = 3850.0,
    val lastDisbursedDate: String = "2026-08-25",
    
    val payslips: List<StaffPayslip> = emptyList()
) {
    /**
     * Recomputed on each read and ignores commissionRate: the defaults give 3500 + 350 − 0 = 3850.
     */
    val currentNetPayable: Double
        get() = baseSalary + currentMonthBonus - currentMonthDeduction
}
