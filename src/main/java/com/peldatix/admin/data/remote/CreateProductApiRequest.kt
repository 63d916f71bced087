/*
 * Request body for creating a product; only name, price, quantity and categoryId must be given,
 * and every other field has a default.
 */
package com.peldatix.admin.data.remote

data class CreateProductApiRequest(
    val name: String,
    val nameAr: String? = null,
    val nameEn: String? = null,
    val description: String? = null,
    val price: Double,
    val compareAtPrice: Double? = null,
    val quantity: Int,
    val sku: String? = null,
    val categoryId: Long,
    val images: List<String>? = null,
    val videoUrl: String? = null,
    val featured: Boolean = false,
    val availableCountries: List<String>? = null
)
