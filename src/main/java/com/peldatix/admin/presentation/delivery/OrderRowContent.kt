/*
 * Draws one clickable order chip whose background and label color reflect whether it matches the
 * shared selected-order state.
 */
package com.peldatix.admin.presentation.delivery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.peldatix.admin.data.remote.OrderResponse
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal

@Composable
internal fun OrderRowContent(
    order: OrderResponse,
    selectedOrder: MutableState<OrderResponse?>,
) {
    // Selection is matched by id rather than object equality, so a refreshed copy of the selected
    // order still highlights.
    val isSelected = selectedOrder.value?.id == order.id
    // The click handler receives this order and the shared selection state.
    Surface(
        modifier = Modifier.clickable(onClick = SelectOrderAction(order, selectedOrder)),
        shape = RoundedCornerShape(8.dp),
        color = if (isSelected) PeldatixDarkCharcoal else Color(0xFFF1F5F9),
    ) {
        OrderChipLabel(order, isSelected)
    }
}
