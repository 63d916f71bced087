/*
 * Holds one team message, with its sender details and optional recipient and media, as an
 * immutable value.
 */
package com.peldatix.admin.domain.model

/**
 * By default a message belongs to channel "general" and has type "TEXT".
 */
data class TeamMessage(
    val id: String = "",
    val channelId: String = "general",
    val senderId: Long = 0,
    val senderName: String = "",
    val senderRole: String = "",
    val senderAvatar: String? = null,
    val recipientId: Long? = null,
    val message: String = "",
    val type: String = "TEXT",
    val mediaUrl: String? = null,
    val createdAt: String? = null
)
