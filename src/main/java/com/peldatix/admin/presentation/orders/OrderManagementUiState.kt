/*
 * Immutable snapshot of the order screen: loading flag, fetched orders, server-side total, chosen
 * status filter, search text, and pending error or success message.
 */
package com.peldatix.admin.presentation.orders

import com.peldatix.admin.data.remote.OrderResponse

data class OrderManagementUiState(
    val isLoading: Boolean = false,
    val orders: List<OrderResponse> = emptyList(),
    val totalOrders: Long = 0,
    val selectedStatus: String = "ALL",
    val searchQuery: String = "",
    val error: String? = null,
    val successMessage: String? = null
)
