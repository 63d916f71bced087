/*
 * Draws one lazy-list item for a staff member's payroll and switches between an edit form and
 * payout buttons based on the caller's isEditing state. The caller owns all five MutableState
 * values, so this class keeps no state of its own and only reads and passes them on. Each text
 * field shows its string state and hands that same state to its change handler. Save passes the
 * four strings, the stored payroll and isEditing to SaveCompensation along with
 * onUpdateCompensation. Update passes isEditing to MarkEditing, and Disburse passes onDisburse and
 * the payroll to DisburseAction.
 */
package com.peldatix.admin.presentation.staff

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.peldatix.admin.domain.model.StaffPayrollProfile
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixSuccess

// List item content of StaffPayrollDialog: compensation editor or payout actions
internal class StaffPayrollItemContent(
    private val isEditing: MutableState<Boolean>,
    private val baseSalaryStr: MutableState<String>,
    private val bonusStr: MutableState<String>,
    private val deductionStr: MutableState<String>,
    private val ibanStr: MutableState<String>,
    private val payroll: StaffPayrollProfile,
    private val onUpdateCompensation: (
        salary: Double,
        bonus: Double,
        deductions: Double,
        iban: String
    ) -> Unit,
    private val onDisburse: (
        month: String,
        amount: Double,
        paymentMethod: String,
        refNumber: String
    ) -> Unit
) {
    /**
     * Instances are called like a composable function from inside a lazy list item, so the item
     * scope is passed in explicitly. The body does not use scope; it only needs the captured
     * states and callbacks.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading isEditing.value here subscribes this composable to that state, so any write to
        // it recomposes the item into the other branch and replaces the whole layout.
        if (isEditing.value) {
            // Edit mode
            androidx.compose.foundation.layout.Column(
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)
            ) {
                // The field shows the raw string from caller-owned state, not a parsed number, and
                // BaseSalaryChange gets that same state. What appears after a keystroke therefore
                // depends on that handler writing back to it.
                OutlinedTextField(
                    value = baseSalaryStr.value,
                    onValueChange = BaseSalaryChange(baseSalaryStr),
                    label = { Text("Base Salary (QAR)") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                // The bonus field works the same way on its own state. singleLine keeps Enter from
                // adding line breaks to the amount.
                OutlinedTextField(
                    value = bonusStr.value,
                    onValueChange = BonusChange(bonusStr),
                    label = { Text("Bonus (QAR)") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                // Deductions follow the same pattern, with DeductionChange bound to deductionStr.
                OutlinedTextField(
                    value = deductionStr.value,
                    onValueChange = DeductionChange(deductionStr),
                    label = { Text("Deductions (QAR)") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                // The IBAN is kept as free text. This field applies no mask or length limit.
                OutlinedTextField(
                    value = ibanStr.value,
                    onValueChange = IbanChange(ibanStr),
                    label = { Text("IBAN Reference Code") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                
                // Parsing happens only here (SaveCompensation): an unparseable base keeps
                // payroll.baseSalary, while a blank or unparseable bonus or deduction sends 0.0.
                // No range check is made, so negative amounts pass through. The IBAN is sent
                // exactly as typed, even when empty.
                Button(
                    onClick = SaveCompensation(payroll, onUpdateCompensation, baseSalaryStr, bonusStr, deductionStr, ibanStr, isEditing),
                    colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                        containerColor = PeldatixSuccess
                    ),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // White text on the PeldatixSuccess container keeps the save label readable.
                    Text("Save Compensation", color = Color.White)
                }
            }
        } else {
            // View mode
            androidx.compose.foundation.layout.Row(
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth()
            ) {
                // The payout uses the stored payroll's net payable (DisburseAction), not the edit
                // fields, so unsaved edits never change the amount sent. Each tap calls onDisburse
                // again, and nothing here blocks repeats.
                Button(
                    onClick = DisburseAction(onDisburse, payroll),
                    colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                        containerColor = PeldatixGold,
                        contentColor = Color(0xFF0F172A)
                    ),
                    modifier = Modifier.weight(1f),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp)
                ) {
                    // The 16dp height keeps the icon small inside the button. The content
                    // description gives screen readers the label "Disburse".
                    Icon(Icons.Default.Send, contentDescription = "Disburse", modifier = Modifier.height(16.dp))
                    // The start padding sets a 4dp gap between the icon and the label.
                    Text("Disburse Salary", modifier = Modifier.padding(start = 4.dp))
                }
                
                // Weights 1f and 0.7f split the row width left after the 8dp gap. With 300dp left,
                // Disburse gets 300 × 1/1.7 ≈ 176dp and Update gets ≈ 124dp.
                OutlinedButton(
                    onClick = MarkEditing(isEditing),
                    modifier = Modifier.weight(0.7f),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp)
                ) {
                    // This button's only job is to leave view mode through MarkEditing. It does
                    // not touch the text states, so the form opens with whatever strings they
                    // already hold.
                    Text("Update")
                }
            }
        }
    }
}
