/*
 * Holds the support inbox screen as one immutable snapshot: the session list, the open
 * conversation and its messages, typing, upload and call flags, a message banner and an error.
 */
package com.peldatix.admin.presentation.support

import com.peldatix.admin.domain.model.ChatMessage
import com.peldatix.admin.domain.model.ChatSession
import com.peldatix.admin.domain.model.ChatSignal

/**
 * With defaults, a call is video with speakerphone on, unmuted, camera on and zero seconds
 * elapsed; the call signal and call session id start null, and the caller name is "Customer".
 */
data class SupportInboxUiState(
    val isLoading: Boolean = false,
    val isUploadingMedia: Boolean = false,
    val sessions: List<ChatSession> = emptyList(),
    val selectedSession: ChatSession? = null,
    val messages: List<ChatMessage> = emptyList(),
    val isCustomerTyping: Boolean = false,
    val isCallActive: Boolean = false,
    val isIncomingCall: Boolean = false,
    val isOutgoingCall: Boolean = false,
    val isVideoCall: Boolean = true,
    val isMuted: Boolean = false,
    val isVideoOff: Boolean = false,
    val isSpeakerphoneOn: Boolean = true,
    val callDurationSeconds: Int = 0,
    val activeCallSignal: ChatSignal? = null,
    val activeCallSessionId: Long? = null,
    val callingCustomerName: String = "Customer",
    val latestIncomingMessageBanner: ChatMessage? = null,
    val error: String? = null
)
