/*
 * Pairs a list of vendor applications with a count, defaulting to empty and zero.
 */
package com.peldatix.admin.data.remote

data class VendorApplicationPageResponse(
    val content: List<VendorApplicationDto> = emptyList(),
    val totalElements: Long = 0
)
