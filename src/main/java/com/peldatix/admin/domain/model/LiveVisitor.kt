/*
 * Describes one connected visitor: identity, contact, platform, location and cart figures. Only
 * id, userName and userEmail must be supplied.
 */
package com.peldatix.admin.domain.model

/**
 * Unset fields fall back to an online desktop web-browser visitor with a null userId, with Arabic
 * text for the platform name, location and current section.
 */
data class LiveVisitor(
    val id: String,
    val userId: Long? = null,
    val userName: String,
    val userEmail: String,
    val userPhone: String = "",
    val avatarUrl: String? = null,
    val platform: String = "WEB_DESKTOP",
    val platformDisplayName: String = "الموقع الإلكتروني",
    val device: String = "Web Browser",
    val ipAddress: String = "",
    val location: String = "الرياض، السعودية 🇸🇦",
    val currentSection: String = "تصفح المتجر",
    val cartItemCount: Int = 0,
    val cartTotal: Double = 0.0,
    val lastActive: String? = null,
    val isOnline: Boolean = true
)
