/*
 * Holds the counts and revenue for a live session, all zero by default.
 */
package com.peldatix.admin.domain.model

data class LiveStats(
    val viewersCount: Int = 0,
    val likesCount: Int = 0,
    val salesCount: Int = 0,
    val totalRevenue: Double = 0.0
)
