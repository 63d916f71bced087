/*
 * Parses the text that the field change handlers wrote into the shared states, passes the numbers
 * and the raw IBAN text to the compensation callback, then clears the flag that MarkEditing sets.
 */
package com.peldatix.admin.presentation.staff

import androidx.compose.runtime.MutableState
import com.peldatix.admin.domain.model.StaffPayrollProfile

internal class SaveCompensation(private val payroll: StaffPayrollProfile, private val onUpdateCompensation: (Double, Double, Double, String) -> Unit, private val baseSalaryStr: MutableState<String>, private val bonusStr: MutableState<String>, private val deductionStr: MutableState<String>, private val ibanStr: MutableState<String>, private val isEditing: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
                    // Unparsable or empty text such as "12,500" keeps the profile's current base
                    // salary, but the same input for bonus or deduction becomes 0.0.
                    val updatedBase = baseSalaryStr.value.toDoubleOrNull() ?: payroll.baseSalary
                    val newBonus = bonusStr.value.toDoubleOrNull() ?: 0.0
                    val newDeduct = deductionStr.value.toDoubleOrNull() ?: 0.0
                    onUpdateCompensation(updatedBase, newBonus, newDeduct, ibanStr.value)
                    isEditing.value = false
    }
}
