/*
 * One order line; every field has a default, with quantity 1 and productName null.
 */
package com.peldatix.admin.data.remote

data class OrderItem(
    val id: Long = 0,
    val productId: Long = 0,
    val productName: String? = null,
    val price: Double = 0.0,
    val quantity: Int = 1
)
