/*
 * Holds a team channel's counts, latest message and optional staff target as an immutable value.
 */
package com.peldatix.admin.domain.model

/**
 * Every property has a default, so an instance can be built with no arguments.
 */
data class TeamChannel(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val type: String = "CHANNEL",
    val memberCount: Int = 0,
    val unreadCount: Int = 0,
    val lastMessage: String = "",
    val lastMessageAt: String? = null,
    val targetStaffName: String? = null,
    val targetStaffAvatar: String? = null,
    val targetStaffId: Long? = null
)
