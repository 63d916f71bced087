/*
 * Draws the line items of one order as a rounded off-white card, with one row per item showing the
 * quantity and name on the left and that item's total on the right. The function extends
 * AnimatedVisibilityScope, so it can only be called inside an animated visibility block, though
 * its body uses nothing from that scope.
 */
package com.peldatix.admin.presentation.orders

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldatix.admin.data.remote.OrderResponse
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixOffWhite
import com.peldatix.admin.presentation.theme.PeldatixTextPrimary

@Composable
fun AnimatedVisibilityScope.OrderItemsContent(order: OrderResponse) {
    // Modifier order matters here: the 10dp top padding comes before the background, so it stays
    // outside the painted card, while the later 10dp padding sits inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp)
            .background(PeldatixOffWhite, RoundedCornerShape(8.dp))
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // An order without items still draws an empty card.
        order.items.forEach { orderItem ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // A null name falls back to the id, so productId 42 shows as "Product #42".
                val productName = orderItem.productName ?: "Product #${orderItem.productId}"
                // The weight lets the name take the width the price leaves free and cut off on one
                // line, so the price always shows in full.
                Text(
                    text = "${orderItem.quantity}x $productName",
                    color = PeldatixTextPrimary,
                    fontSize = 12.sp,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The row total is price times quantity, so price 2.5 and quantity 3 show as
                // "$7.50", formatted in the device's default locale.
                Text(
                    text = "$${"%.2f".format(orderItem.price * orderItem.quantity)}",
                    color = PeldatixDarkCharcoal,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
