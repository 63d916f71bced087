/*
 * Snapshot of live connection, cart and checkout figures plus visitor and cart lists, each
 * defaulting to zero or empty.
 */
package com.peldatix.admin.domain.model

data class LiveTelemetrySummary(
    val totalConnected: Int = 0,
    val appUsers: Int = 0,
    val webUsers: Int = 0,
    val activeCarts: Int = 0,
    val totalCartValue: Double = 0.0,
    val checkoutCount: Int = 0,
    val visitors: List<LiveVisitor> = emptyList(),
    val carts: List<ActiveCart> = emptyList()
)
