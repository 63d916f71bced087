package com.peldatix.admin.data.remote

/**
 * One order as the admin endpoints return it. Every field has a default, so Gson keeps them when
 * the server leaves one out.
 */
data class OrderResponse(
    val id: Long = 0,
    val orderNumber: String? = null,
    val status: String = "PENDING",
    val totalAmount: Double = 0.0,
    val paymentStatus: String? = null,
    val customerName: String? = null,
    val customerEmail: String? = null,
    val createdAt: String? = null,
    val items: List<OrderItem> = emptyList()
)

/**
 * Order figures the server computes over all orders.
 */
data class OrderStatsResponse(
    val totalRevenue: Double = 0.0,
    val pendingOrders: Long = 0,
    val totalOrders: Long = 0
)
