/*
 * Immutable value describing one delivery driver, their vehicle and their current workload.
 */
package com.peldatix.admin.domain.model

/**
 * Every field has a default, so a call with no arguments still yields a filled-in driver;
 * avatarUrl is the only nullable field.
 */
data class DeliveryDriver(
    val id: Long = 0,
    val name: String = "",
    val phone: String = "",
    val email: String = "",
    val avatarUrl: String? = null,
    val vehicleType: String = "LUXURY_CAR",
    val vehiclePlate: String = "أ ب ج 1234",
    val status: String = "AVAILABLE",
    val currentZone: String = "الرياض - العليا",
    val activeOrdersCount: Int = 0,
    val completedDeliveriesToday: Int = 0,
    val rating: Double = 4.9,
    val isOnline: Boolean = true,
    val joinedDate: String = "2026-01-15"
)
