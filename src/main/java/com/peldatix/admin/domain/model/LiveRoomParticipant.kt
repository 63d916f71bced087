/*
 * Describes one user's place in a live room; by default the role is GUEST, unmuted and unbanned.
 */
package com.peldatix.admin.domain.model

data class LiveRoomParticipant(
    val id: Long,
    val roomId: Long,
    val userId: Long,
    val userName: String,
    val avatarUrl: String? = null,
    val role: String = "GUEST",
    val isMuted: Boolean = false,
    val isBanned: Boolean = false
)
