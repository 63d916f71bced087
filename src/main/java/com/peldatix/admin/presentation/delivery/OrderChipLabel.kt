/*
 * Renders an order's chip text with its number and total, colored gold when the order is selected
 * and black otherwise.
 */
package com.peldatix.admin.presentation.delivery

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldatix.admin.data.remote.OrderResponse
import com.peldatix.admin.presentation.theme.PeldatixGold

// Falls back to the order id when the order has no order number.
@Composable
internal fun OrderChipLabel(order: OrderResponse, isSelected: Boolean) {
    // The first dollar sign is literal text before the total template, so number 7 with total 25.5
    // reads #7 ($25.5).
    Text(
        text = "#${order.orderNumber ?: order.id} ($${order.totalAmount})",
        color = if (isSelected) PeldatixGold else androidx.compose.ui.graphics.Color.Black,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
    )
}
