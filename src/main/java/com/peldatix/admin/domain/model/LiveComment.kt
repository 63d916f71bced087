package com.peldatix.admin.domain.model

/**
 * Only isHost has a default; every other field must be supplied.
 */
data class LiveComment(
    val id: String,
    val roomId: Long,
    val userId: Long,
    val userName: String,
    val content: String,
    val timestamp: Long,
    val isHost: Boolean = false
)
