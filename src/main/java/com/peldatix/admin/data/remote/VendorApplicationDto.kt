/*
 * Carries one vendor application from the remote layer; every property has a default, so an
 * instance can be built with any subset of fields supplied.
 */
package com.peldatix.admin.data.remote

/**
 * Unset status reads PENDING and countryCode reads SA; business name, commercial registration and
 * tax number fall back to empty text, not null.
 */
data class VendorApplicationDto(
    val id: Long = 0L,
    val userId: Long = 0L,
    val userEmail: String? = null,
    val userName: String? = null,
    val businessName: String = "",
    val businessNameAr: String? = null,
    val businessType: String? = null,
    val commercialRegistration: String = "",
    val taxNumber: String = "",
    val countryCode: String = "SA",
    val city: String? = null,
    val address: String? = null,
    val phoneNumber: String? = null,
    val websiteUrl: String? = null,
    val crDocumentUrl: String? = null,
    val taxDocumentUrl: String? = null,
    val idDocumentUrl: String? = null,
    val bankName: String? = null,
    val bankAccountNumber: String? = null,
    val status: String = "PENDING",
    val rejectionReason: String? = null,
    val createdAt: String? = null
)
