/*
 * Generic envelope pairing a success flag and optional message with a nullable payload.
 */
package com.peldatix.admin.domain.model

data class ApiResponse<T>(
    val success: Boolean,
    val message: String?,
    val data: T?
)
