/*
 * Renders one staff member's payroll as a dialog holding a single lazy list: a header with a close
 * button, a bank block, a salary block, the editor item, a payslip heading and one card per
 * payslip. Every figure comes from staff.payroll or, when that is null, from a new
 * StaffPayrollProfile built from the staff id. The editing flag and edit strings are created here
 * and handed, with both callbacks, to StaffPayrollItemContent, which draws and drives the editor.
 * PayrollSection and PayrollLine give the bank, salary and payslip blocks one shared layout.
 */
package com.peldatix.admin.presentation.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.peldatix.admin.domain.model.StaffMember
import com.peldatix.admin.domain.model.StaffPayrollProfile
import com.peldatix.admin.domain.model.StaffPayslip
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixOffWhite
import com.peldatix.admin.presentation.theme.PeldatixSlate
import com.peldatix.admin.presentation.theme.PeldatixSuccess
import com.peldatix.admin.presentation.theme.PeldatixWhite

/**
 * One staff member's payroll: bank, salary figures, the compensation editor or payout actions
 * ([StaffPayrollItemContent]) and the payslips, newest first. The edit fields start from the
 * stored profile and are kept per staff member while the dialog is open.
 */
@Composable
fun StaffPayrollDialog(
    staff: StaffMember,
    onDismiss: () -> Unit,
    onUpdateCompensation: (Double, Double, Double, String) -> Unit,
    onDisburse: (String, Double, String, String) -> Unit
) {
    // A member without a payroll profile still gets a full dialog, built from a profile that holds
    // only the staff id plus whatever defaults StaffPayrollProfile gives.
    val payroll = staff.payroll ?: StaffPayrollProfile(staff.id)
    // Every edit state is keyed on staff.id: showing another member rebuilds it from that member's
    // profile, but a changed profile for the same member leaves the typed values untouched.
    val isEditing = remember(staff.id) { mutableStateOf(false) }
    // Numbers become editable text through Double.toString, so a base salary of 5000 starts as
    // "5000.0"; nothing in this function parses the text back.
    val baseSalaryStr = remember(staff.id) { mutableStateOf(payroll.baseSalary.toString()) }
    val bonusStr = remember(staff.id) { mutableStateOf(payroll.currentMonthBonus.toString()) }
    val deductionStr = remember(staff.id) { mutableStateOf(payroll.currentMonthDeduction.toString()) }
    val ibanStr = remember(staff.id) { mutableStateOf(payroll.ibanNumber) }
    // The content object is constructed again on every recomposition, but it receives the same
    // remembered state holders, so edits made through it survive recomposition.
    val itemContent = StaffPayrollItemContent(isEditing, baseSalaryStr, bonusStr, deductionStr, ibanStr, payroll, onUpdateCompensation, onDisburse)
    // Payslips appear in the order this list holds them; nothing here sorts them.
    val payslips = payroll.payslips

    Dialog(onDismissRequest = onDismiss) {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = PeldatixWhite)
        ) {
            // Fixed items and payslip cards share one LazyColumn, so the whole dialog body scrolls
            // as a single list inside the card.
            LazyColumn(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(staff.name, color = PeldatixDarkCharcoal, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Text("${staff.roleDisplayName} · ${staff.department}", color = PeldatixSlate, fontSize = 12.sp)
                        }
                        // The close icon and the Dialog's own dismiss request both end in
                        // onDismiss, so the caller decides when the dialog really goes away.
                        IconButton(onClick = onDismiss) {
                            Icon(Icons.Default.Close, contentDescription = "إغلاق", tint = PeldatixSlate)
                        }
                    }
                }
                item {
                    PayrollSection("الحساب البنكي") {
                        PayrollLine("البنك", payroll.bankName)
                        PayrollLine("IBAN", payroll.ibanNumber)
                    }
                }
                item {
                    PayrollSection("الراتب الشهري (QAR)") {
                        PayrollLine("الراتب الأساسي", payroll.baseSalary.toString())
                        // The rate is shown as stored with a percent sign appended, so 2.5 appears
                        // as "2.5%".
                        PayrollLine("نسبة العمولة", "${payroll.commissionRate}%")
                        PayrollLine("مكافأة الشهر", payroll.currentMonthBonus.toString())
                        PayrollLine("خصومات الشهر", payroll.currentMonthDeduction.toString())
                        // Net payable is read from the profile rather than worked out from the
                        // lines above, and it is the only value in this block drawn in gold.
                        PayrollLine("صافي المستحق", payroll.currentNetPayable.toString(), PeldatixGold)
                        PayrollLine("آخر صرف", "${payroll.lastDisbursedAmount} · ${payroll.lastDisbursedDate}")
                    }
                }
                // Hands this item's LazyItemScope to the editor content, which already holds the
                // shared edit state and callbacks from its constructor.
                item { itemContent(this) }
                item {
                    Column {
                        Text("قسائم الرواتب", color = PeldatixDarkCharcoal, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        // An empty list shows a placeholder under the heading; the items call
                        // below then adds nothing, because its count is zero.
                        if (payslips.isEmpty()) {
                            Text("لا توجد قسائم رواتب بعد", color = PeldatixSlate, fontSize = 12.sp)
                        }
                    }
                }
                // One PayslipCard per payslip; count and index both use the same list, so every
                // index is in range.
                items(
                    count = payslips.size,
                    key = ItemKeyAt({ it.id }, payslips),
                    contentType = ItemContentTypeAt(NullContentType, payslips)
                ) { index -> PayslipCard(payslips[index]) }
            }
        }
    }
}

@Composable
private fun PayrollSection(title: String, content: @Composable () -> Unit) {
    // Clip comes before background so the fill takes the rounded shape, and padding comes last so
    // the content sits inside the fill.
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(PeldatixOffWhite).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(title, color = PeldatixSlate, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        content()
    }
}

@Composable
private fun PayrollLine(label: String, value: String, valueColor: Color = PeldatixDarkCharcoal) {
    Row(Modifier.fillMaxWidth()) {
        // The value is measured first and the weighted label takes whatever width is left, pushing
        // the value to the row's end; a long value narrows the label.
        Text(label, color = PeldatixSlate, fontSize = 12.sp, modifier = Modifier.weight(1f))
        Text(value, color = valueColor, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun PayslipCard(slip: StaffPayslip) {
    // Each payslip is titled by its month and id and drawn with the same section look as the
    // profile blocks.
    PayrollSection("${slip.month} · ${slip.id}") {
        PayrollLine("الأساسي / المكافأة / العمولة", "${slip.baseSalary} / ${slip.bonus} / ${slip.commission}")
        PayrollLine("الخصومات / الضرائب", "${slip.deductions} / ${slip.taxes}")
        PayrollLine("الصافي", slip.netSalary.toString(), PeldatixGold)
        // The payment method serves as the label and status plus date as the value, both in the
        // success colour whatever the status says.
        PayrollLine(slip.paymentMethod, "${slip.paymentStatus} · ${slip.paymentDate}", PeldatixSuccess)
        PayrollLine("المرجع", slip.referenceNumber)
    }
}
