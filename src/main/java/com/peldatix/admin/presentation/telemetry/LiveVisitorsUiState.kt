package com.peldatix.admin.presentation.telemetry

import com.peldatix.admin.domain.model.ActiveCart
import com.peldatix.admin.domain.model.LiveTelemetrySummary
import com.peldatix.admin.domain.model.LiveVisitor

/**
 * Snapshot of the live telemetry dashboard.
 */
data class LiveVisitorsUiState(
    val isLoading: Boolean = false,
    val activeTab: Int = 0,
    val platformFilter: String = "ALL",
    val searchQuery: String = "",
    val summary: LiveTelemetrySummary = LiveTelemetrySummary(),
    val visitors: List<LiveVisitor> = emptyList(),
    val carts: List<ActiveCart> = emptyList(),
    val errorMessage: String? = null,
    val lastRefreshed: String = "الآن",
)
