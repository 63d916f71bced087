package com.peldatix.admin.domain.model

/**
 * Only isHost and isSystem have defaults; every other field must be supplied.
 */
data class LiveComment(
    val id: String,
    val roomId: Long,
    val userId: Long,
    val userName: String,
    val content: String,
    val timestamp: Long,
    val isHost: Boolean = false,
    val isSystem: Boolean = false
)
