/*
 * A shopping cart with its owner, platform, total, item count and line items; userId and sessionId
 * are both optional, and most other fields have defaults.
 */
package com.peldatix.admin.domain.model

data class ActiveCart(
    val cartId: Long,
    val userId: Long? = null,
    val sessionId: String? = null,
    val userName: String,
    val userEmail: String,
    val userPhone: String = "",
    val userAvatar: String? = null,
    val platform: String = "APP_ANDROID",
    val totalAmount: Double = 0.0,
    val itemCount: Int = 0,
    val updatedAt: String? = null,
    val items: List<CartItemDetail> = emptyList()
)
