package com.peldatix.admin.presentation.delivery

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.peldatix.admin.data.remote.OrderResponse

// One selectable chip per unassigned order; items have no stable key.
internal fun LazyListScope.UnassignedOrderItems(
    unassignedOrders: List<OrderResponse>,
    selectedOrder: MutableState<OrderResponse?>,
) = items(
    count = unassignedOrders.size,
    key = null,
    contentType = OrderContentTypeProvider(NoOrderContentType, unassignedOrders),
) { index ->
    OrderRowContent(unassignedOrders[index], selectedOrder)
}
