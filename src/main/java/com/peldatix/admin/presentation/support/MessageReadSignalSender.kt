/*
 * Builds a MESSAGE_READ signal for one message in a session and sends it right away through the
 * view model's WebSocket manager; the top-level helper only creates a sender and calls it.
 */
package com.peldatix.admin.presentation.support

import com.peldatix.admin.domain.model.ChatMessage
import com.peldatix.admin.domain.model.ChatSession
import com.peldatix.admin.domain.model.ChatSignal

class MessageReadSignalSender(
    private val session: ChatSession,
    private val message: ChatMessage,
    private val viewModel: SupportInboxViewModel
) {
    fun send() {
        // A null message id goes out as an empty messageId, and senderId is the fixed "admin"
        // whichever agent reads it.
        val readSignal = ChatSignal(
            type = "MESSAGE_READ",
            sessionId = session.id,
            senderId = "admin",
            senderName = "Support Agent",
            payload = mapOf("messageId" to (message.id ?: ""))
        )
        viewModel.webSocketManager.sendSignal(readSignal)
    }
}

/**
 * Tells the customer's side that the admin has read this message (MESSAGE_READ on the session).
 */
internal fun notifySessionAfterMessage(session: ChatSession, message: ChatMessage, viewModel: SupportInboxViewModel) {
    MessageReadSignalSender(session, message, viewModel).send()
}
