/*
 * Holds the product management screen as one immutable value whose defaults describe an idle,
 * empty screen on the products tab. Flags track loading, submitting and uploads, lists hold the
 * fetched products and categories, and dialogs use open flags plus the item being edited.
 */
package com.peldatix.admin.presentation.products

import com.peldatix.admin.data.remote.CategoryDto
import com.peldatix.admin.data.remote.ProductResponse

data class ProductManagementUiState(
    val selectedTab: ProductTab = ProductTab.PRODUCTS,
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val isUploadingImage: Boolean = false,
    val isUploadingVideo: Boolean = false,
    val products: List<ProductResponse> = emptyList(),
    val categories: List<CategoryDto> = emptyList(),
    val searchQuery: String = "",
    val filterCategoryId: Long? = null,
    val isCreateProductOpen: Boolean = false,
    val editingProduct: ProductResponse? = null,
    val isCreateCategoryOpen: Boolean = false,
    val editingCategory: CategoryDto? = null,
    val error: String? = null,
    val successMessage: String? = null
)
