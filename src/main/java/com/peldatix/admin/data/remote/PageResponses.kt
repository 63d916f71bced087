package com.peldatix.admin.data.remote

/**
 * One page of products. The defaults give an empty page with a total of zero.
 */
data class ProductPageResponse(
    val content: List<ProductResponse> = emptyList(),
    val totalElements: Long = 0
)

/**
 * One page of categories. The defaults give an empty page with a total of zero.
 */
data class CategoryPageResponse(
    val content: List<CategoryDto> = emptyList(),
    val totalElements: Long = 0
)
