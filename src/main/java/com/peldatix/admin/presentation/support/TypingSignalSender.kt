/*
 * Sends a TYPING signal for one session right away through the view model's WebSocket manager.
 */
package com.peldatix.admin.presentation.support

import com.peldatix.admin.domain.model.ChatSession
import com.peldatix.admin.domain.model.ChatSignal
import com.peldatix.admin.domain.model.User

class TypingSignalSender(
    private val session: ChatSession,
    private val user: User,
    private val viewModel: SupportInboxViewModel
) {
    fun send() {
        // senderId carries the user's id, so user id 7 gives "admin_7"; no payload is passed here.
        val signal = ChatSignal(
            type = "TYPING",
            sessionId = session.id,
            senderId = "admin_${user.id}",
            senderName = "Support Agent"
        )
        viewModel.webSocketManager.sendSignal(signal)
    }
}
