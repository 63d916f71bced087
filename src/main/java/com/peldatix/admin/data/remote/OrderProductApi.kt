package com.peldatix.admin.data.remote

import com.peldatix.admin.domain.model.ApiResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Orders, catalogue and vendor applications. Every body is wrapped in ApiResponse.
 */
interface OrderProductApi {

    // Orders (Base /api/v1/admin/orders)
    @GET("api/v1/admin/orders")
    suspend fun getOrders(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("status") status: String? = null
    ): Response<ApiResponse<OrderPageResponse>>

    @PUT("api/v1/admin/orders/{id}/status")
    suspend fun updateOrderStatus(
        @Path("id") orderId: Long,
        @Body request: UpdateStatusRequest
    ): Response<ApiResponse<OrderResponse>>

    @GET("api/v1/admin/orders/stats")
    suspend fun getOrderStats(): Response<ApiResponse<OrderStatsResponse>>

    // Products (Base /api/v1/admin/products)
    @GET("api/v1/admin/products")
    suspend fun getProducts(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 100,
        @Query("search") search: String? = null,
        @Query("categoryId") categoryId: Long? = null
    ): Response<ApiResponse<ProductPageResponse>>

    @POST("api/v1/admin/products")
    suspend fun createProduct(
        @Body request: CreateProductApiRequest
    ): Response<ApiResponse<ProductResponse>>

    @PUT("api/v1/admin/products/{id}")
    suspend fun updateProduct(
        @Path("id") id: Long,
        @Body request: CreateProductApiRequest
    ): Response<ApiResponse<ProductResponse>>

    @DELETE("api/v1/admin/products/{id}")
    suspend fun deleteProduct(
        @Path("id") id: Long
    ): Response<ApiResponse<Unit>>

    @PUT("api/v1/admin/products/{id}/approve")
    suspend fun approveProduct(
        @Path("id") id: Long
    ): Response<ApiResponse<ProductResponse>>

    /** Body: rejectionReason. */
    @PUT("api/v1/admin/products/{id}/reject")
    suspend fun rejectProduct(
        @Path("id") id: Long,
        @Body request: Map<String, String>
    ): Response<ApiResponse<ProductResponse>>

    // Categories (Base /api/v1/admin/categories)
    @GET("api/v1/admin/categories")
    suspend fun getCategories(
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Response<ApiResponse<CategoryPageResponse>>

    @POST("api/v1/admin/categories")
    suspend fun createCategory(
        @Body request: CreateCategoryRequest
    ): Response<ApiResponse<CategoryDto>>

    @PUT("api/v1/admin/categories/{id}")
    suspend fun updateCategory(
        @Path("id") id: Long,
        @Body request: CreateCategoryRequest
    ): Response<ApiResponse<CategoryDto>>

    @DELETE("api/v1/admin/categories/{id}")
    suspend fun deleteCategory(
        @Path("id") id: Long
    ): Response<ApiResponse<Unit>>

    // Vendor applications (Base /api/v1/admin/vendor-applications)
    @GET("api/v1/admin/vendor-applications")
    suspend fun getVendorApplications(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("status") status: String? = null,
        @Query("search") search: String? = null
    ): Response<ApiResponse<VendorApplicationPageResponse>>

    @PUT("api/v1/admin/vendor-applications/{id}/review")
    suspend fun reviewVendorApplication(
        @Path("id") appId: Long,
        @Body request: ReviewVendorApplicationRequest
    ): Response<ApiResponse<VendorApplicationDto>>
}
