/*
 * Immutable snapshot of fleet-wide delivery counts and totals for the day.
 */
package com.peldatix.admin.domain.model

/**
 * All fields default to zero except avgDeliveryMinutes, which defaults to 45.
 */
data class DeliveryFleetStats(
    val totalDrivers: Int = 0,
    val activeOnDuty: Int = 0,
    val outForDelivery: Int = 0,
    val completedToday: Int = 0,
    val totalCodCollectedToday: Double = 0.0,
    val avgDeliveryMinutes: Int = 45
)
