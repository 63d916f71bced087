/*
 * Immutable snapshot of the admin dashboard: a loading flag, revenue and order, ticket and stream
 * counts, one status string per backend service, and an optional error message.
 */
package com.peldatix.admin.presentation.dashboard

data class DashboardUiState(
    val isLoading: Boolean       = false,
    val totalRevenue: Double     = 0.0,
    val pendingOrdersCount: Int  = 0,
    val activeSupportTickets: Int = 0,
    val activeStreamsCount: Int  = 0,
    val totalOrdersCount: Long   = 0L,
    // ── Microservice health ───────────────────────────────────────────────────
    val gatewayStatus: String       = "UP",
    val userServiceStatus: String   = "UP",
    val orderServiceStatus: String  = "UP",
    val productServiceStatus: String = "UP",
    val error: String?            = null
)
