package com.peldatix.admin.data.remote

/**
 * A catalogue category. Every field has a default, so Gson keeps them when the server leaves one
 * out.
 */
data class CategoryDto(
    val id: Long = 0,
    val name: String = "",
    val nameAr: String? = null,
    val slug: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val active: Boolean = true,
    val showInMenu: Boolean = true,
    val showOnHome: Boolean = false,
    val productCount: Int = 0
)

/**
 * Create and update body for a category.
 */
data class CreateCategoryRequest(
    val name: String,
    val nameAr: String?,
    val slug: String,
    val description: String?,
    val imageUrl: String?,
    val active: Boolean,
    val showInMenu: Boolean,
    val showOnHome: Boolean
)
