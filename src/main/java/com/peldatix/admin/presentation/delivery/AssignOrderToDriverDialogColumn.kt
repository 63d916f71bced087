/*
 * Renders the body of a dialog that pairs one unassigned order with one delivery driver, plus
 * optional notes, and hands the result to onAssign. The selected order, driver id and notes live
 * in MutableState holders owned by the caller. The order row, driver row, notes field and confirm
 * button therefore all read and write the same state, and picks survive recomposition. Confirm is
 * enabled only once both holders are set; cancel just calls onDismiss.
 */
package com.peldatix.admin.presentation.delivery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldatix.admin.data.remote.OrderResponse
import com.peldatix.admin.domain.model.DeliveryDriver
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixSlate

@Composable
internal fun ColumnScope.AssignOrderToDriverDialogColumn(unassignedOrders: List<OrderResponse>, selectedOrder: MutableState<OrderResponse?>, drivers: List<DeliveryDriver>, selectedDriverId: MutableState<Long?>, notes: MutableState<String>, onDismiss: () -> Unit, onAssign: (OrderResponse, Long, String) -> Unit) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            Text(text = "🛵 إسناد طلب لمندوب التوصيل", color = PeldatixDarkCharcoal, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // With no unassigned orders, the pickers and notes field are skipped, but the cancel
            // and confirm row below still renders.
            if (unassignedOrders.isEmpty()) {
                Text(text = "جميع الطلبات مسندة أو مكتملة بالفعل!", color = PeldatixSlate, fontSize = 12.sp)
            } else {
                Text(text = "1. اختر الطلب:", color = PeldatixDarkCharcoal, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The order items get the selectedOrder holder rather than its value, the same
                    // holder the confirm button's enabled check reads.
                    UnassignedOrderItems(unassignedOrders, selectedOrder)
                }
                Text(text = "2. اختر مندوب التوصيل:", color = PeldatixDarkCharcoal, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The driver choice is kept as the driver's Long id, and the label is built by
                    // the lambda from a driver and whether it is currently selected.
                    AssignmentRow(drivers, selectedDriverId) { driver, isSelected -> DriverNameLabel(driver, isSelected) }
                }
                // The change handler is remembered with no key, so the lambda is created once and
                // reused on every recomposition.
                OutlinedTextField(value = notes.value, onValueChange = remember<(String) -> Unit> { notesChangeHandler(notes) }, modifier = Modifier.fillMaxWidth(), label = { Text(text = "ملاحظات") }, singleLine = true)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) {
                    Text(text = "إلغاء", color = PeldatixSlate)
                }
                // Keyed on onAssign, so a new callback from the caller rebuilds the handler; the
                // holders are passed rather than their values. Enabled needs both picks: for
                // example, an order chosen while the driver id is still null keeps the button
                // disabled.
                Button(onClick = remember<() -> Unit>(onAssign) {
                    assignOrderAction(selectedOrder, selectedDriverId, notes, onAssign)
                }, enabled = selectedOrder.value != null && selectedDriverId.value != null, colors = ButtonDefaults.buttonColors(containerColor = PeldatixGold, contentColor = Color.Black)) {
                    Text(text = "تأكيد الإسناد", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
