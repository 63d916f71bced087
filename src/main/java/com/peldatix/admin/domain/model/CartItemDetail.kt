/*
 * One cart line: a product with quantity, price and subtotal, plus optional image, SKU and
 * attributes text.
 */
package com.peldatix.admin.domain.model

data class CartItemDetail(
    val productId: Long,
    val productName: String,
    val productImage: String? = null,
    val sku: String? = null,
    val quantity: Int = 1,
    val price: Double = 0.0,
    val subtotal: Double = 0.0,
    val attributes: String? = null
)
