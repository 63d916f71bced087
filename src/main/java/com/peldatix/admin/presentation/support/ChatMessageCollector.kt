package com.peldatix.admin.presentation.support

import androidx.lifecycle.viewModelScope
import com.peldatix.admin.domain.model.ChatMessage
import com.peldatix.admin.domain.model.ChatSession
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Folds each incoming message into the view model's UI state. The state is read once at the start
 * and written once at the end, so any other write made between the two is overwritten.
 */
class ChatMessageCollector(private val viewModel: SupportInboxViewModel) : FlowCollector<ChatMessage> {
    override suspend fun emit(newMsg: ChatMessage) {
        val currentState = viewModel._uiState.value
        val selectedSession = currentState.selectedSession

        // Update session metadata list (sorting by latest)
        val updatedSessions = currentState.sessions.map { s ->
            if (s.id == newMsg.sessionId) {
                // The unread count stays the same if the session is open or support sent the
                // message, and otherwise goes up by 1. A blank sender name falls back to a fixed
                // label. Sessions needing admin review stay first, then the most recently active.
                s.copy(
                    lastActive = System.currentTimeMillis(),
                    unreadCount = if ((selectedSession != null && s.id == selectedSession.id) || newMsg.isSupport) s.unreadCount else s.unreadCount + 1,
                    lastMessage = newMsg.text,
                    lastMessageSender = newMsg.senderName.takeIf { !it.isNullOrBlank() } ?: if (newMsg.isSupport) "الدعم الفني" else "عميل VIP"
                )
            } else s
        }.sortedWith(MessageEmitRecencyComparator(MessageEmitReviewComparator()))

        // If this message belongs to the currently open chat room, append it
        if (selectedSession != null && newMsg.sessionId == selectedSession.id) {
            // Deduplicate messages: the message with the same ID, or else the sender's first pending copy of it, is replaced
            val existingMsgs = currentState.messages
            // An identical text sent again by the same sender is appended, as its first copy is no
            // longer pending.
            val existingIndex = existingMsgs.indexOfFirst { it.id == newMsg.id }.takeIf { it >= 0 }
                ?: existingMsgs.indexOfFirst { it.status == "sending" && it.content == newMsg.content && it.senderId == newMsg.senderId }
            
            val updatedMessages = if (existingIndex >= 0) {
                existingMsgs.mapIndexed { index, msg ->
                    if (index == existingIndex) newMsg else msg
                }
            } else {
                // Also filter out any "sending" status placeholder of same content if it exists
                val filteredMsgs = existingMsgs.filter { it.status != "sending" || it.content != newMsg.content }
                filteredMsgs + newMsg
            }

            viewModel._uiState.value = currentState.copy(
                sessions = updatedSessions,
                messages = updatedMessages
            )

            // Mark the open session as read unless the message was sent by support
            if (newMsg.senderType != "support") {
                // The message is marked read before the notification is launched, and emit does
                // not wait for that notification.
                viewModel.markSessionAsRead(selectedSession.id)
                viewModel.viewModelScope.launch {
                    notifySessionAfterMessage(selectedSession, newMsg, viewModel)
                }
            }
        } else {
            // Message belongs to another chat room, show top-bar alert banner
            val shouldTriggerAlert = !newMsg.isSupport || (newMsg.senderType == "user" || newMsg.senderType == "customer")
            // Only support messages whose senderType is neither user nor customer leave the
            // previous banner unchanged.
            viewModel._uiState.value = currentState.copy(
                sessions = updatedSessions,
                latestIncomingMessageBanner = if (shouldTriggerAlert) newMsg else currentState.latestIncomingMessageBanner
            )
        }
    }
}
