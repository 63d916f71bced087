/*
 * Handles the SDP callbacks for offer creation: a non-null description is sent as an OFFER signal
 * for the given session from a coroutine in the view model's scope, and failures are only logged.
 */
package com.peldatix.admin.presentation.support

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.peldatix.admin.domain.model.ChatSignal
import kotlinx.coroutines.launch
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

class WebRtcOfferObserver(private val sessionId: Long, private val viewModel: SupportInboxViewModel) : SdpObserver {
    override fun onCreateSuccess(sdp: SessionDescription?) {
        sdp?.let {
            val offerSignal = ChatSignal(
                type = "OFFER",
                sessionId = sessionId,
                senderId = "admin",
                senderName = "Support Agent",
                payload = mapOf("type" to "offer", "sdp" to it.description)
            )
            // A cancelled viewModelScope starts no send, and a null sdp skips this block entirely.
            viewModel.viewModelScope.launch {
                viewModel.webSocketManager.sendSignal(offerSignal)
            }
        }
    }
    override fun onSetSuccess() {}
    override fun onCreateFailure(err: String?) { Log.e("WebRTC", "Create Offer failed: $err") }
    override fun onSetFailure(err: String?) { Log.e("WebRTC", "Set Local Offer failed: $err") }
}
