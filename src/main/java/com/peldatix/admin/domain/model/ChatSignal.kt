/*
 * Immutable value carrying one chat signal, identified by its required type string.
 */
package com.peldatix.admin.domain.model

/**
 * Only type must be given; every other field defaults to zero, an empty string or null when the
 * sender leaves it out.
 */
data class ChatSignal(
    val type: String,
    val sessionId: Long = 0,
    val senderId: String = "",
    val senderName: String = "",
    val payload: Map<String, Any>? = null,
    val sdp: String? = null,
    val candidate: String? = null,
    val sdpMid: String? = null,
    val sdpMLineIndex: Int? = null,
    val callType: String? = null,
    val recipientId: String? = null,
    val senderAvatarUrl: String? = null
)
