/*
 * Backs the admin product and category screens by holding one immutable state snapshot in a
 * StateFlow that every action replaces through copy. Each action launches a coroutine in
 * viewModelScope that calls OrderProductApi or SupportApi and then writes the result, a success
 * message or an error text into that state. Product loads go through a single tracked job, so only
 * the newest search or category filter can fill the list. Create and edit share one dialog per
 * entity: the editing item held in state decides whether a save calls update or create. Uploads
 * return the media URL through a callback rather than through state.
 */
package com.peldatix.admin.presentation.products

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldatix.admin.data.remote.CategoryDto
import com.peldatix.admin.data.remote.CreateCategoryRequest
import com.peldatix.admin.data.remote.CreateProductApiRequest
import com.peldatix.admin.data.remote.OrderProductApi
import com.peldatix.admin.data.remote.ProductResponse
import com.peldatix.admin.data.remote.SupportApi
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Hilt supplies both API clients; everything the screen shows lives in the
 * ProductManagementUiState held below.
 */
@HiltViewModel
class ProductManagementViewModel @Inject constructor(
    private val orderProductApi: OrderProductApi,
    private val supportApi: SupportApi
) : ViewModel() {

    /**
     * Every update is a read-copy-write of the whole snapshot, so a field left out of a copy keeps
     * its current value.
     */
    private val _uiState = MutableStateFlow(ProductManagementUiState())
    /**
     * Read-only view for the UI; all writes go through the private mutable flow.
     */
    val uiState: StateFlow<ProductManagementUiState> = _uiState.asStateFlow()

    /** The product load in flight; the next load cancels it, so an older query's answer can't replace a newer one. */
    private var productsJob: Job? = null

    /**
     * Both loads start when the ViewModel is created and run at the same time; the product load
     * has no search text and no category filter.
     */
    init {
        loadCategories()
        loadProducts()
    }

    /**
     * Switching tabs also clears any pending error and success message, so a banner from one tab
     * doesn't appear on another.
     */
    fun selectTab(tab: ProductTab) {
        _uiState.value = _uiState.value.copy(selectedTab = tab, error = null, successMessage = null)
    }

    /**
     * The query is stored before the reload, so a later save can reload with the same text.
     */
    fun setSearchQuery(query: String) {
        _uiState.value = _uiState.value.copy(searchQuery = query)
        // Re-query the server with the new search text
        loadProducts(search = query, categoryId = _uiState.value.filterCategoryId)
    }

    /**
     * Passing null clears the category filter; the stored search text is kept and sent along.
     */
    fun setFilterCategory(categoryId: Long?) {
        _uiState.value = _uiState.value.copy(filterCategoryId = categoryId)
        // Re-query the server for the selected category
        loadProducts(search = _uiState.value.searchQuery, categoryId = categoryId)
    }

    // ============= CATEGORIES =============

    fun loadCategories() {
        // Loading categories is not tracked as a job, so overlapping calls both run and whichever
        // finishes last sets the list.
        viewModelScope.launch {
            try {
                // Asks for page 0 with size 100, so at most the first 100 categories are shown.
                val response = orderProductApi.getCategories(0, 100)
                // A failed response or a null data field leaves the current categories untouched
                // and sets no error.
                if (response.isSuccessful && response.body()?.data != null) {
                    val pageResp = response.body()!!.data!!
                    _uiState.value = _uiState.value.copy(categories = pageResp.content)
                }
            } catch (e: Exception) {
                // Exceptions are only logged; the UI gets no error message for a failed category
                // load.
                Log.e("ProductMgmtVM", "Error loading categories", e)
            }
        }
    }

    // ============= PRODUCTS =============

    fun loadProducts(search: String? = null, categoryId: Long? = null) {
        // Cancels the earlier load before starting, so typing "ab" after "a" drops the "a" request
        // and only the "ab" results land.
        productsJob?.cancel()
        productsJob = viewModelScope.launch {
            // Clears any earlier error when the load begins, so a stale message doesn't stay next
            // to fresh results.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                // A null or blank query is sent as null, so the server sees no search at all. For
                // example, "  shoe " becomes "shoe" and "   " becomes null.
                val q = if (search.isNullOrBlank()) null else search.trim()
                // Page 0 with size 100, so the list holds at most 100 products for the current
                // query and category.
                val response = orderProductApi.getProducts(0, 100, q, categoryId)
                if (response.isSuccessful && response.body()?.data != null) {
                    val pageResp = response.body()!!.data!!
                    _uiState.value = _uiState.value.copy(
                        products = pageResp.content,
                        isLoading = false
                    )
                } else {
                    // A failed response only stops the spinner; the old product list stays and no
                    // error is shown.
                    _uiState.value = _uiState.value.copy(isLoading = false)
                }
            } catch (e: CancellationException) {
                // Rethrown so that a load cancelled by a newer one doesn't fall into the handler
                // below, which would clear isLoading and show an error while the newer load is
                // still running.
                throw e
            } catch (e: Exception) {
                Log.e("ProductMgmtVM", "Error loading products", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "Failed loading catalog products"
                )
            }
        }
    }

    /**
     * The flow is the same as for video except for the media type, the uploading flag and the
     * messages.
     */
    fun uploadProductImage(file: File, onUploaded: (String) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isUploadingImage = true)
            try {
                // The file is streamed as the body with the wildcard image media type; its name
                // becomes the multipart filename under the form field "file".
                val requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
                val part = MultipartBody.Part.createFormData("file", file.name, requestBody)

                // Product images go to the same upload endpoint used for chat media.
                val response = supportApi.uploadChatMedia(part)
                if (response.isSuccessful && response.body()?.data != null) {
                    var mediaUrl = response.body()!!.data!!
                    // A returned path that doesn't start with "http" (which also covers "https")
                    // is made absolute. For example, "/media/a.jpg" gets the base URL put in
                    // front, and any trailing slash on the base is removed first.
                    if (!mediaUrl.startsWith("http")) {
                        val baseUrl = "https://store.example"
                        mediaUrl = "${baseUrl.removeSuffix("/")}$mediaUrl"
                    }
                    // The callback fires only on success, on the viewModelScope dispatcher. On
                    // failure the caller gets only error.
                    onUploaded(mediaUrl)
                } else {
                    _uiState.value = _uiState.value.copy(error = "Failed uploading image")
                }
            } catch (e: Exception) {
                Log.e("ProductMgmtVM", "Image upload error", e)
                _uiState.value = _uiState.value.copy(error = e.localizedMessage ?: "Failed uploading image")
            } finally {
                // Runs on success, failure and exception alike, so the image spinner always stops.
                _uiState.value = _uiState.value.copy(isUploadingImage = false)
            }
        }
    }

    /**
     * Same as the image upload, but with the video media type and its own isUploadingVideo flag,
     * so an image and a video can upload at the same time.
     */
    fun uploadProductVideo(file: File, onUploaded: (String) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isUploadingVideo = true)
            try {
                val requestBody = file.asRequestBody("video/*".toMediaTypeOrNull())
                val part = MultipartBody.Part.createFormData("file", file.name, requestBody)

                val response = supportApi.uploadChatMedia(part)
                if (response.isSuccessful && response.body()?.data != null) {
                    var mediaUrl = response.body()!!.data!!
                    if (!mediaUrl.startsWith("http")) {
                        val baseUrl = "https://store.example"
                        mediaUrl = "${baseUrl.removeSuffix("/")}$mediaUrl"
                    }
                    // Called only when the response succeeds with data; failures show up only in
                    // error.
                    onUploaded(mediaUrl)
                } else {
                    _uiState.value = _uiState.value.copy(error = "Failed uploading video")
                }
            } catch (e: Exception) {
                Log.e("ProductMgmtVM", "Video upload error", e)
                _uiState.value = _uiState.value.copy(error = e.localizedMessage ?: "Failed uploading video")
            } finally {
                _uiState.value = _uiState.value.copy(isUploadingVideo = false)
            }
        }
    }

    /**
     * A null editingProduct is what later makes saveProduct create instead of update.
     */
    fun openCreateProduct() {
        _uiState.value = _uiState.value.copy(isCreateProductOpen = true, editingProduct = null)
    }

    /**
     * Storing the product here is what later routes saveProduct to update with this product's id.
     */
    fun openEditProduct(product: ProductResponse) {
        _uiState.value = _uiState.value.copy(isCreateProductOpen = true, editingProduct = product)
    }

    /**
     * Clearing editingProduct on close keeps the next opening of the dialog from saving over the
     * last edited product.
     */
    fun closeProductDialog() {
        _uiState.value = _uiState.value.copy(isCreateProductOpen = false, editingProduct = null)
    }

    fun saveProduct(
        name: String,
        nameAr: String?,
        description: String?,
        price: Double,
        compareAtPrice: Double?,
        quantity: Int,
        sku: String?,
        categoryId: Long,
        images: List<String>,
        videoUrl: String?,
        featured: Boolean,
        availableCountries: List<String>?
    ) {
        viewModelScope.launch {
            // isSubmitting is shared with saveCategory, so a save in either dialog shows as saving in
            // both.
            _uiState.value = _uiState.value.copy(isSubmitting = true, error = null)
            try {
                // Text fields are trimmed, optional ones only when present, and blank image URLs
                // are dropped, so an empty image slot in the form isn't sent.
                val request = CreateProductApiRequest(
                    name = name.trim(),
                    nameAr = nameAr?.trim(),
                    description = description?.trim(),
                    price = price,
                    compareAtPrice = compareAtPrice,
                    quantity = quantity,
                    sku = sku?.trim(),
                    categoryId = categoryId,
                    images = images.filter { it.isNotBlank() },
                    videoUrl = videoUrl?.trim(),
                    featured = featured,
                    availableCountries = availableCountries
                )

                // Read from state when the save runs, not when the dialog opened, so the choice
                // between update and create follows whatever editingProduct holds at that moment.
                val editingItem = _uiState.value.editingProduct
                val response = if (editingItem != null) {
                    orderProductApi.updateProduct(editingItem.id, request)
                } else {
                    orderProductApi.createProduct(request)
                }

                if (response.isSuccessful) {
                    val successMsg = if (editingItem != null) {
                        "✨ تم تحديث المنتج بنجاح!"
                    } else {
                        "✨ تم نشر وإضافة المنتج بنجاح!"
                    }
                    // On success the dialog closes and the editing product is cleared in a single
                    // state write.
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        isCreateProductOpen = false,
                        editingProduct = null,
                        successMessage = successMsg
                    )
                    // Reload list
                    loadProducts(search = _uiState.value.searchQuery, categoryId = _uiState.value.filterCategoryId)
                } else {
                    // The error text prefers the message in the response body; when that is
                    // missing, the fixed fallback is shown.
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        error = response.body()?.message ?: "Failed saving product"
                    )
                }
            } catch (e: Exception) {
                Log.e("ProductMgmtVM", "Error saving product", e)
                // The exception's own message is shown when there is one; otherwise the fixed
                // fallback.
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    error = e.localizedMessage ?: "Failed saving product"
                )
            }
        }
    }

    /**
     * Deletion updates the list locally instead of reloading it; a failed response changes nothing
     * and sets no error.
     */
    fun deleteProduct(productId: Long) {
        viewModelScope.launch {
            try {
                val response = orderProductApi.deleteProduct(productId)
                if (response.isSuccessful) {
                    // Removes every entry with this id from the current list; all other products
                    // keep their order.
                    val updatedList = _uiState.value.products.filter { it.id != productId }
                    _uiState.value = _uiState.value.copy(
                        products = updatedList,
                        successMessage = "Product deleted successfully"
                    )
                }
            } catch (e: Exception) {
                Log.e("ProductMgmtVM", "Error deleting product", e)
            }
        }
    }

    /**
     * On success the server's returned product replaces the local entry with the same id, so its
     * new status shows without a reload.
     */
    fun approveProduct(productId: Long) {
        viewModelScope.launch {
            try {
                val response = orderProductApi.approveProduct(productId)
                // A success without a data body changes nothing, so the list and messages stay as
                // they were.
                if (response.isSuccessful && response.body()?.data != null) {
                    val updatedProduct = response.body()!!.data!!
                    val updatedList = _uiState.value.products.map {
                        if (it.id == productId) updatedProduct else it
                    }
                    _uiState.value = _uiState.value.copy(
                        products = updatedList,
                        successMessage = "✅ تم اعتماد ونشر المنتج في المتجر بنجاح!"
                    )
                }
            } catch (e: Exception) {
                Log.e("ProductMgmtVM", "Error approving product", e)
                _uiState.value = _uiState.value.copy(
                    error = "فشل اعتماد المنتج: ${e.localizedMessage}"
                )
            }
        }
    }

    /**
     * Like approval, the returned product replaces the local entry with the same id.
     */
    fun rejectProduct(productId: Long, reason: String? = null) {
        viewModelScope.launch {
            try {
                // When no reason is given, a fixed default text is sent under the
                // "rejectionReason" key.
                val request = mapOf("rejectionReason" to (reason ?: "المواصفات أو الصور غير مطابقة لمعايير المتجر"))
                val response = orderProductApi.rejectProduct(productId, request)
                if (response.isSuccessful && response.body()?.data != null) {
                    val updatedProduct = response.body()!!.data!!
                    val updatedList = _uiState.value.products.map {
                        if (it.id == productId) updatedProduct else it
                    }
                    _uiState.value = _uiState.value.copy(
                        products = updatedList,
                        successMessage = "❌ تم رفض المنتج وإشعار المورد بالملاحظات"
                    )
                }
            } catch (e: Exception) {
                Log.e("ProductMgmtVM", "Error rejecting product", e)
                _uiState.value = _uiState.value.copy(
                    error = "فشل رفض المنتج: ${e.localizedMessage}"
                )
            }
        }
    }

    // ============= CATEGORIES CRUD =============

    fun openCreateCategory() {
        // A null editingCategory makes saveCategory create a new category.
        _uiState.value = _uiState.value.copy(isCreateCategoryOpen = true, editingCategory = null)
    }

    /**
     * The stored category makes saveCategory update by its id.
     */
    fun openEditCategory(category: CategoryDto) {
        _uiState.value = _uiState.value.copy(isCreateCategoryOpen = true, editingCategory = category)
    }

    /**
     * Clearing editingCategory on close keeps the next dialog from updating the old category.
     */
    fun closeCategoryDialog() {
        _uiState.value = _uiState.value.copy(isCreateCategoryOpen = false, editingCategory = null)
    }

    fun saveCategory(
        name: String,
        nameAr: String?,
        slug: String,
        description: String?,
        imageUrl: String?,
        showInMenu: Boolean,
        showOnHome: Boolean
    ) {
        // Uses the same isSubmitting and error fields as saveProduct.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSubmitting = true, error = null)
            try {
                // The slug is trimmed, lower-cased and has each space turned into a hyphen, so "
                // Summer Sale " becomes "summer-sale" and "a  b" becomes "a--b". Every save,
                // including an edit, sends active as true.
                val request = CreateCategoryRequest(
                    name = name.trim(),
                    nameAr = nameAr?.trim(),
                    slug = slug.trim().lowercase().replace(" ", "-"),
                    description = description?.trim(),
                    imageUrl = imageUrl?.trim(),
                    active = true,
                    showInMenu = showInMenu,
                    showOnHome = showOnHome
                )

                // Like saveProduct, the editing item held in state when the save runs picks
                // between update and create.
                val editingItem = _uiState.value.editingCategory
                val response = if (editingItem != null) {
                    orderProductApi.updateCategory(editingItem.id, request)
                } else {
                    orderProductApi.createCategory(request)
                }

                if (response.isSuccessful) {
                    val successMsg = if (editingItem != null) {
                        "Category updated successfully!"
                    } else {
                        "Category created successfully!"
                    }
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        isCreateCategoryOpen = false,
                        editingCategory = null,
                        successMessage = successMsg
                    )
                    // Reload categories
                    loadCategories()
                } else {
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        error = response.body()?.message ?: "Failed saving category"
                    )
                }
            } catch (e: Exception) {
                Log.e("ProductMgmtVM", "Error saving category", e)
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    error = e.localizedMessage ?: "Failed saving category"
                )
            }
        }
    }

    /**
     * Deletes the category and removes it locally; products already listed under it are not
     * reloaded. A failure is only logged.
     */
    fun deleteCategory(categoryId: Long) {
        viewModelScope.launch {
            try {
                val response = orderProductApi.deleteCategory(categoryId)
                if (response.isSuccessful) {
                    val updatedList = _uiState.value.categories.filter { it.id != categoryId }
                    _uiState.value = _uiState.value.copy(
                        categories = updatedList,
                        successMessage = "Category deleted successfully"
                    )
                }
            } catch (e: Exception) {
                Log.e("ProductMgmtVM", "Error deleting category", e)
            }
        }
    }

    /**
     * Clears both banners in one write; the UI presumably calls this once it has shown them.
     */
    fun clearMessages() {
        _uiState.value = _uiState.value.copy(successMessage = null, error = null)
    }
}
