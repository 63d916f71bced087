package com.peldatix.admin.presentation.support

import android.util.Log
import com.peldatix.admin.domain.model.ChatMessage
import com.peldatix.admin.domain.model.ChatSession

/**
 * Sends one support reply. tempMsg is the optimistic entry that the server's saved message
 * replaces.
 */
class SendMessageAction(
    private val session: ChatSession,
    private val userId: Long,
    private val content: String,
    private val viewModel: SupportInboxViewModel,
    private val tempMsg: ChatMessage
) {
    suspend operator fun invoke() {
        try {
            // The text goes under both message and content. userId and receiverId are both the
            // customer.
            val payload = mapOf(
                "sessionId" to session.id,
                "userId" to session.customerId,
                "senderId" to userId,
                "senderType" to "support",
                "receiverId" to session.customerId,
                "message" to content,
                "content" to content
            )
            val resp = viewModel.supportApi.sendMessage(payload)
            if (resp.isSuccessful && resp.body()?.data != null) {
                val saved = resp.body()!!.data!!
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    messages = viewModel._uiState.value.messages.map {
                        // Only this send's own entry is replaced, and not once the chat's socket has
                        // already listed the saved message in place of a pending copy.
                        if (it.id == tempMsg.id && viewModel._uiState.value.messages.none { m -> m.id == saved.id }) saved else it
                    }
                )
            } else {
                // REST failed, fallback to WS
                viewModel.webSocketManager.sendMessage(tempMsg)
            }
        } catch (e: Exception) {
            Log.w("SupportViewModel", "REST error, falling back to direct WebSocket", e)
            // REST error, delivery via socket
            try {
                // If this fails too, the error is logged and tempMsg is marked as failed.
                viewModel.webSocketManager.sendMessage(tempMsg)
            } catch (wsErr: Exception) {
                Log.e("SupportViewModel", "Failed sending message via both channels", wsErr)
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    messages = viewModel._uiState.value.messages.map { if (it.id == tempMsg.id) it.copy(status = "failed") else it }
                )
            }
        }
    }
}
