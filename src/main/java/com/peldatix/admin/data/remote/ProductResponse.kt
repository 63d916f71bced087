package com.peldatix.admin.data.remote

/** Product response from backend */
data class ProductResponse(
    val id: Long,
    val name: String,
    val nameAr: String? = null,
    val nameEn: String? = null,
    val description: String? = null,
    val price: Double = 0.0,
    val compareAtPrice: Double? = null,
    val quantity: Int = 0,
    val sku: String? = null,
    val active: Boolean = true,
    val featured: Boolean = false,
    val categoryId: Long? = null,
    val categoryName: String? = null,
    val primaryImageUrl: String? = null,
    val images: List<String>? = null,
    val videoUrl: String? = null,
    val availableCountries: List<String>? = null,
    val approvalStatus: String? = "APPROVED",
    val countryCode: String? = null,
    val rejectionReason: String? = null
)
