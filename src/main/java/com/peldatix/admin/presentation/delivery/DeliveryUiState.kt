/*
 * Immutable state for the delivery screen. It joins drivers, delivery tasks, orders with no driver
 * and fleet statistics with the screen's controls: the selected tab, the zone filter, the search
 * text, the driver shown in detail, two dialog flags and optional success or error messages.
 */
package com.peldatix.admin.presentation.delivery

import com.peldatix.admin.data.remote.OrderResponse
import com.peldatix.admin.domain.model.DeliveryDriver
import com.peldatix.admin.domain.model.DeliveryFleetStats
import com.peldatix.admin.domain.model.DeliveryTask

/**
 * Every field has a default. A bare DeliveryUiState() therefore means not loading, empty lists,
 * the first tab (0), zone filter "ALL", no selected driver, both dialogs closed and no messages.
 */
data class DeliveryUiState(
    val isLoading: Boolean = false,

    val drivers: List<DeliveryDriver>      = emptyList(),
    val tasks: List<DeliveryTask>          = emptyList(),
    val unassignedOrders: List<OrderResponse> = emptyList(),
    val stats: DeliveryFleetStats          = DeliveryFleetStats(),

    // ── UI controls ───────────────────────────────────────────────────────────
    val activeTab: Int              = 0,
    val filterZone: String          = "ALL",
    val searchQuery: String         = "",
    val selectedDriverForDetail: DeliveryDriver? = null,
    val isAssignOrderDialogOpen: Boolean = false,
    val isAddDriverDialogOpen: Boolean   = false,
    val successMessage: String?     = null,
    val errorMessage: String?       = null,
)
