/*
 * Draws the text and arrow icon for a row that toggles an order's item list, with both picked from
 * the shared expanded state that a caller such as ExpandToggleAction flips.
 */
package com.peldatix.admin.presentation.orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldatix.admin.data.remote.OrderResponse
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal

@Composable
internal fun RowScope.ItemsToggleContent(
    order: OrderResponse,
    expanded: MutableState<Boolean>,
) {
    // When collapsed the label shows the item count, so an order with three items reads "Items
    // (3)", while expanded it reads "Hide Items".
    Text(
        text = if (expanded.value) "Hide Items" else "Items (${order.items.size})",
        color = PeldatixDarkCharcoal,
        fontSize = 11.sp,
    )
    // The content description is null, so screen readers rely on the neighbouring text.
    Icon(
        imageVector = if (expanded.value) {
            Icons.Filled.ExpandLess
        } else {
            Icons.Filled.ExpandMore
        },
        contentDescription = null,
        modifier = Modifier.size(14.dp),
    )
}
