package com.peldatix.admin.presentation.staff

import com.peldatix.admin.domain.model.StaffPayrollProfile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class DisburseAction(private val onDisburse: (String, Double, String, String) -> Unit, private val payroll: StaffPayrollProfile) : () -> Unit {
    /**
     * Pays the profile's net payable for the month it is paid in (e.g. "أغسطس 2026", the Arabic
     * month name with ASCII digits), with a fixed method label and an empty last argument.
     */
    override fun invoke() { onDisburse(SimpleDateFormat("MMMM yyyy", Locale.forLanguageTag("ar-u-nu-latn")).format(Date()), payroll.currentNetPayable, "تحويل بنكي IBAN", "") }
}
