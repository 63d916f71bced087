/*
 * Runs a full WebRTC offer/answer exchange between two WebRTCManager instances in one process,
 * each with local audio and video and no ICE servers. Peer records the callbacks the checks need
 * and sdp wraps creation callbacks in a lambda. The required order is local media, peer
 * connection, offer, caller candidates to callee, answer, answer to caller, callee candidates to
 * caller, and last a release that must leave the caller's ICE state CLOSED.
 */
package com.peldatix.admin.core.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnection.IceConnectionState
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WebRTCManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Keeps the gathered candidates, every ICE state change and the kind of each remote track; all
     * other callbacks are ignored.
     */
    private class Peer : PeerConnection.Observer {
        val candidates = mutableListOf<IceCandidate>()
        val iceStates = mutableListOf<IceConnectionState>()
        val remoteKinds = mutableListOf<String>()
        override fun onIceCandidate(candidate: IceCandidate) { candidates += candidate }
        override fun onIceConnectionChange(state: IceConnectionState) { iceStates += state }
        override fun onAddTrack(receiver: RtpReceiver, streams: Array<out MediaStream>) { remoteKinds += receiver.track().kind() }
        override fun onSignalingChange(state: PeerConnection.SignalingState?) {}
        override fun onIceConnectionReceivingChange(receiving: Boolean) {}
        override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {}
        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {}
        override fun onAddStream(stream: MediaStream?) {}
        override fun onRemoveStream(stream: MediaStream?) {}
        override fun onDataChannel(channel: DataChannel?) {}
        override fun onRenegotiationNeeded() {}
    }

    /**
     * offer and answer are read right after the create call returns, so this relies on
     * onCreateSuccess having run by then; otherwise the lateinit access throws. Create or set
     * failures fail the test through fail.
     */
    private fun sdp(onCreated: (SessionDescription) -> Unit) = object : SdpObserver {
        override fun onCreateSuccess(desc: SessionDescription?) = onCreated(desc!!)
        override fun onSetSuccess() {}
        override fun onCreateFailure(error: String?) = fail(error)
        override fun onSetFailure(error: String?) = fail(error)
    }

    @Test
    fun offerIsAnsweredBySecondManagerAndTheAnswerAccepted() {
        val caller = WebRTCManager(context).apply { startLocalMedia(isVideoEnabled = true) }
        val callee = WebRTCManager(context).apply { startLocalMedia(isVideoEnabled = true) }
        val callerPeer = Peer()
        val calleePeer = Peer()
        // An empty server list leaves only local host candidates, which is enough within one
        // process.
        caller.createPeerConnection(emptyList(), callerPeer)
        callee.createPeerConnection(emptyList(), calleePeer)

        lateinit var offer: SessionDescription
        caller.createOffer(sdp { offer = it })
        assertEquals(SessionDescription.Type.OFFER, offer.type)
        // Candidates must already have been gathered when createOffer returns.
        assertTrue(callerPeer.candidates.isNotEmpty())
        // Candidates that outrun the offer wait in the callee until it has the remote description.
        callerPeer.candidates.forEach(callee::addIceCandidate)

        lateinit var answer: SessionDescription
        callee.createAnswer(offer, sdp { answer = it })
        assertEquals(SessionDescription.Type.ANSWER, answer.type)
        // The answer has a video section because the callee started local media with video.
        assertTrue("m=video" in answer.description)
        // Remote tracks arrive audio first, then video.
        assertEquals(listOf("audio", "video"), calleePeer.remoteKinds)
        // The callee reaches CONNECTED as soon as it answers, using the candidates it was given
        // earlier.
        assertEquals(IceConnectionState.CONNECTED, calleePeer.iceStates.last())

        caller.setRemoteDescription(answer)
        calleePeer.candidates.forEach(caller::addIceCandidate)
        assertEquals(listOf("audio", "video"), callerPeer.remoteKinds)
        assertEquals(IceConnectionState.CONNECTED, callerPeer.iceStates.last())

        caller.release()
        // A second release must not throw.
        caller.release()
        // Closing is the last ICE state the caller's observer records.
        assertEquals(IceConnectionState.CLOSED, callerPeer.iceStates.last())
    }
}
