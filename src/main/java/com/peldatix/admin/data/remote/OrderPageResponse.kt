/*
 * Page of orders with a total count, defaulting to empty and zero.
 */
package com.peldatix.admin.data.remote

data class OrderPageResponse(
    val content: List<OrderResponse> = emptyList(),
    val totalElements: Long = 0
)
