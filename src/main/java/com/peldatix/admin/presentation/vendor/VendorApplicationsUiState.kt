/*
 * Immutable vendor-applications screen state; its defaults describe an idle, empty screen with the
 * "ALL" status filter and no message, and copy() derives changes.
 */
package com.peldatix.admin.presentation.vendor

import com.peldatix.admin.data.remote.VendorApplicationDto

data class VendorApplicationsUiState(
    val isLoading: Boolean = false,
    val isReviewing: Boolean = false,
    val applications: List<VendorApplicationDto> = emptyList(),
    val totalApplications: Long = 0,
    val selectedStatus: String = "ALL",
    val searchQuery: String = "",
    val selectedApplication: VendorApplicationDto? = null,
    val error: String? = null,
    val successMessage: String? = null
)
