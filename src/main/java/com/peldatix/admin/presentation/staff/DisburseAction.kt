package com.peldatix.admin.presentation.staff

import com.peldatix.admin.domain.model.StaffPayrollProfile

internal class DisburseAction(private val onDisburse: (String, Double, String, String) -> Unit, private val payroll: StaffPayrollProfile) : () -> Unit {
    /**
     * Pays the profile's net payable with fixed label strings and an empty last argument.
     */
    override fun invoke() { onDisburse("أغسطس 2026", payroll.currentNetPayable, "تحويل بنكي IBAN", "") }
}
