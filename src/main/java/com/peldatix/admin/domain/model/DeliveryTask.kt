/*
 * Describes one delivery assignment as an immutable value that links an order, its customer and a
 * driver.
 */
package com.peldatix.admin.domain.model

/**
 * Every field has a default, so a task can be built empty; status starts as ASSIGNED and
 * deliveredAt as null.
 */
data class DeliveryTask(
    val id: String = "",
    val orderId: Long = 0,
    val orderNumber: String = "",
    val customerName: String = "",
    val customerPhone: String = "",
    val deliveryAddress: String = "",
    val driverId: Long = 0,
    val driverName: String = "",
    val status: String = "ASSIGNED",
    val assignedAt: String = "",
    val estimatedArrival: String = "",
    val deliveredAt: String? = null,
    val codAmount: Double = 0.0,
    val isPaid: Boolean = false,
    val notes: String = ""
)
