/*
 * Relays each locally gathered WebRTC ICE candidate for one support session as an ICE_CANDIDATE
 * signal through the view model's socket manager. Of the observer callbacks, only the candidate
 * and ICE-connection ones act. The session id fixed at construction tags every signal sent.
 */
package com.peldatix.admin.presentation.support

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.peldatix.admin.domain.model.ChatSignal
import kotlinx.coroutines.launch
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver

class SupportPeerConnectionObserver(
    private val sessionId: Long,
    private val viewModel: SupportInboxViewModel
) : PeerConnection.Observer {
    override fun onSignalingChange(state: PeerConnection.SignalingState?) {}
    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
        // Only DISCONNECTED and FAILED are logged; nothing here tries to reconnect.
        if (state == PeerConnection.IceConnectionState.DISCONNECTED || state == PeerConnection.IceConnectionState.FAILED) {
            Log.w("SupportViewModel", "WebRTC ICE disconnected: $state")
        }
    }
    override fun onIceConnectionReceivingChange(receiving: Boolean) {}
    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {}
    override fun onIceCandidate(candidate: IceCandidate?) {
        if (candidate != null) {
            // A null candidate sends nothing; the payload carries the candidate's mid, line index
            // and sdp text.
            val iceSignal = ChatSignal(
                type = "ICE_CANDIDATE",
                sessionId = sessionId,
                senderId = "admin",
                senderName = "Support Agent",
                payload = mapOf(
                    "sdpMid" to candidate.sdpMid,
                    "sdpMLineIndex" to candidate.sdpMLineIndex,
                    "candidate" to candidate.sdp
                )
            )
            // Callbacks are not suspend functions, so the send is launched in viewModelScope and
            // ends if the view model is cleared.
            viewModel.viewModelScope.launch {
                viewModel.webSocketManager.sendSignal(iceSignal)
            }
        }
    }
    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {}
    override fun onAddStream(stream: MediaStream?) {}
    override fun onRemoveStream(stream: MediaStream?) {}
    override fun onDataChannel(channel: DataChannel?) {}
    override fun onRenegotiationNeeded() {}
    override fun onAddTrack(receiver: RtpReceiver?, mediaStreams: Array<out MediaStream>?) {}
}
