/*
 * Handles the SDP callbacks for answer creation: a non-null description goes out as an ANSWER
 * signal for the given session from a coroutine in the view model's scope, and failures are only
 * logged.
 */
package com.peldatix.admin.presentation.support

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.peldatix.admin.domain.model.ChatSignal
import kotlinx.coroutines.launch
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

class WebRtcAnswerObserver(private val sessionId: Long, private val viewModel: SupportInboxViewModel) : SdpObserver {
    override fun onCreateSuccess(sdp: SessionDescription?) {
        sdp?.let {
            val answerSignal = ChatSignal(
                type = "ANSWER",
                sessionId = sessionId,
                senderId = "admin",
                senderName = "Support Agent",
                payload = mapOf("type" to "answer", "sdp" to it.description)
            )
            // Once viewModelScope is cancelled, no send starts; a null sdp above sends nothing and
            // logs nothing.
            viewModel.viewModelScope.launch {
                viewModel.webSocketManager.sendSignal(answerSignal)
            }
        }
    }
    override fun onSetSuccess() {}
    override fun onCreateFailure(err: String?) { Log.e("WebRTC", "Create Answer failed: $err") }
    override fun onSetFailure(err: String?) { Log.e("WebRTC", "Set Remote/Local Answer failed: $err") }
}
