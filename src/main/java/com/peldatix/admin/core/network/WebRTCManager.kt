/*
 * Runs one call's media with the org.webrtc library: it captures local audio and camera, builds a
 * peer connection that sends those tracks, drives the offer/answer exchange and routes ICE
 * candidates. eglBase() and factory() create the shared EGL context and factory lazily, and
 * release() disposes them so a later call rebuilds them. Local media must be started before
 * createPeerConnection, because tracks are attached only when the connection is built. SDP steps
 * are chained through Step observers. Remote candidates are queued under a lock until a remote
 * description exists.
 */
package com.peldatix.admin.core.network

import android.content.Context
import android.media.AudioManager
import android.util.Log
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * One call's media: the local microphone and camera tracks, one peer connection and the local and
 * remote renderers. The constructor touches no native code; the engine is set up on first use, once
 * per process, so several managers can exist at the same time.
 */
class WebRTCManager(private val context: Context) {

    companion object {
        private const val TAG = "WebRTCManager"
        /**
         * Both local tracks are added under this one stream ID, so the remote side receives them
         * as one stream.
         */
        private const val LOCAL_STREAM_ID = "ARDAMS"

        /**
         * Shared by every manager in the process, so PeerConnectionFactory.initialize runs at most
         * once per process.
         */
        @Volatile
        private var engineInitialized = false

        private fun initializeEngine(context: Context) {
            // Locks on the companion object, so two managers calling factory() at once cannot both
            // initialise the engine.
            synchronized(this) {
                if (!engineInitialized) {
                    PeerConnectionFactory.initialize(
                        PeerConnectionFactory.InitializationOptions.builder(context.applicationContext)
                            .createInitializationOptions()
                    )
                    engineInitialized = true
                }
            }
        }
    }

    /**
     * Null if the cast fails; every audio mode and speaker call then becomes a no-op through ?.
     */
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    private var eglBase: EglBase? = null
    private var factory: PeerConnectionFactory? = null
    private var peerConnection: PeerConnection? = null

    private var audioSource: AudioSource? = null
    private var localAudioTrack: AudioTrack? = null
    private var videoSource: VideoSource? = null
    private var localVideoTrack: VideoTrack? = null
    private var videoCapturer: CameraVideoCapturer? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null

    private var localRenderer: SurfaceViewRenderer? = null
    private var remoteRenderer: SurfaceViewRenderer? = null
    private var remoteVideoTrack: VideoTrack? = null

    /** Remote candidates that arrive before the remote description; added once it is set. */
    private val pendingIceCandidates = mutableListOf<IceCandidate>()

    /** Receives the outcome of steps no caller waits for. */
    private val logOnly = object : SdpObserver {
        override fun onCreateSuccess(desc: SessionDescription?) {}
        override fun onSetSuccess() {}
        override fun onCreateFailure(error: String?) {
            Log.e(TAG, "SDP create failed: $error")
        }
        override fun onSetFailure(error: String?) {
            Log.e(TAG, "SDP set failed: $error")
        }
    }

    /** One SDP step: success goes on to the next step, failure goes to the caller's observer. */
    private class Step(
        private val caller: SdpObserver,
        private val onCreated: (SessionDescription) -> Unit = {},
        private val onSet: () -> Unit = {}
    ) : SdpObserver {
        override fun onCreateSuccess(desc: SessionDescription?) {
            // A null description is reported as a create failure, so onCreated never receives
            // null.
            if (desc != null) onCreated(desc) else caller.onCreateFailure("Empty session description")
        }
        override fun onSetSuccess() = onSet()
        override fun onCreateFailure(error: String?) = caller.onCreateFailure(error)
        override fun onSetFailure(error: String?) = caller.onSetFailure(error)
    }

    /**
     * Created once and reused until release; the capture helper and both renderers draw on its
     * context.
     */
    private fun eglBase(): EglBase = eglBase ?: EglBase.create().also { eglBase = it }

    /**
     * The engine is initialised before the first factory is built, as the library requires.
     */
    private fun factory(): PeerConnectionFactory = factory ?: run {
        initializeEngine(context)
        PeerConnectionFactory.builder().createPeerConnectionFactory().also { factory = it }
    }

    /**
     * Starts the microphone and, for video, the front camera. With dynamicRouting the sound goes to
     * the loudspeaker for video and to the earpiece for voice.
     */
    fun startLocalMedia(isVideoEnabled: Boolean = true, dynamicRouting: Boolean = false) {
        // The audio track marks local media as running; a second call returns without touching the
        // existing tracks or the audio mode.
        if (localAudioTrack != null) return
        val factory = factory()
        val audio = factory.createAudioSource(MediaConstraints())
        audioSource = audio
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", audio)
        if (isVideoEnabled) {
            // Without video, localVideoTrack stays null, so offerAnswerConstraints asks for no
            // incoming video: a voice call sends OfferToReceiveVideo "false".
            startCamera(factory)
        }
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        if (dynamicRouting) {
            setSpeakerphoneOn(isVideoEnabled)
        }
    }

    private fun startCamera(factory: PeerConnectionFactory) {
        // false: the source is not a screencast.
        val source = factory.createVideoSource(false)
        videoSource = source
        val enumerator = Camera2Enumerator(context)
        val names = enumerator.deviceNames
        // Prefers the first front-facing camera, falls back to the first camera of any kind, and
        // is null on a device with none.
        val cameraName = names.firstOrNull { enumerator.isFrontFacing(it) } ?: names.firstOrNull()
        if (cameraName != null) {
            val helper = SurfaceTextureHelper.create("CaptureThread", eglBase().eglBaseContext)
            surfaceTextureHelper = helper
            videoCapturer = enumerator.createCapturer(cameraName, null).apply {
                initialize(helper, context.applicationContext, source.capturerObserver)
                startCapture(1280, 720, 30)
            }
        } else {
            Log.w(TAG, "No camera found; the local video track stays empty")
        }
        // The track is created even with no camera, so localVideoTrack is non-null and incoming
        // video is still requested.
        val track = factory.createVideoTrack("ARDAMSv0", source)
        // A renderer attached before the camera started receives the frames at once; otherwise
        // attachRenderer adds the sink later.
        localRenderer?.let { track.addSink(it) }
        localVideoTrack = track
    }

    fun stopLocalMedia() {
        // Keyed on the audio track, like startLocalMedia, so stopping twice or before starting
        // does nothing.
        if (localAudioTrack == null) return
        try {
            // An InterruptedException here is caught so the rest of the teardown still runs.
            videoCapturer?.stopCapture()
        } catch (e: InterruptedException) {
            Log.w(TAG, "Camera stop interrupted", e)
        }
        // The capturer is disposed before the helper it captures into, and each track before its
        // source.
        videoCapturer?.dispose()
        videoCapturer = null
        surfaceTextureHelper?.dispose()
        surfaceTextureHelper = null
        localVideoTrack?.dispose()
        localVideoTrack = null
        videoSource?.dispose()
        videoSource = null
        localAudioTrack?.dispose()
        localAudioTrack = null
        audioSource?.dispose()
        audioSource = null
        // Undoes the routing that startLocalMedia changed.
        setSpeakerphoneOn(false)
        audioManager?.mode = AudioManager.MODE_NORMAL
    }

    /**
     * Replaces any earlier connection. The local tracks started so far are sent on it, and a remote
     * video track is shown in the remote renderer before the caller's observer hears of it.
     */
    fun createPeerConnection(iceServers: List<PeerConnection.IceServer>, observer: PeerConnection.Observer) {
        // Only one connection is kept; closing the old one also drops candidates queued for it.
        closePeerConnection()
        // Kotlin delegation forwards every callback to the caller's observer unchanged, except
        // onAddTrack.
        val connection = factory().createPeerConnection(iceServers, object : PeerConnection.Observer by observer {
            override fun onAddTrack(receiver: RtpReceiver?, mediaStreams: Array<out MediaStream>?) {
                val track = receiver?.track()
                // Only a video track is kept for rendering; an audio track goes straight to the
                // observer.
                if (track is VideoTrack) {
                    remoteVideoTrack = track
                    // If no remote renderer is attached yet, initRemoteSurfaceView adds the sink
                    // later from remoteVideoTrack.
                    remoteRenderer?.let { track.addSink(it) }
                }
                observer.onAddTrack(receiver, mediaStreams)
            }
        })
        peerConnection = connection
        // Only tracks that exist now are sent; media started after this call is not added to the
        // connection.
        localAudioTrack?.let { connection.addTrack(it, listOf(LOCAL_STREAM_ID)) }
        localVideoTrack?.let { connection.addTrack(it, listOf(LOCAL_STREAM_ID)) }
    }

    private fun offerAnswerConstraints() = MediaConstraints().apply {
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", (localVideoTrack != null).toString()))
    }

    /** Sets the description as local, then hands it to the caller. */
    private fun setLocal(connection: PeerConnection, desc: SessionDescription, observer: SdpObserver) {
        // The observer hears onCreateSuccess and then onSetSuccess only after the local
        // description is set; a failure is forwarded by Step.
        connection.setLocalDescription(Step(observer, onSet = {
            observer.onCreateSuccess(desc)
            observer.onSetSuccess()
        }), desc)
    }

    /** Creates an offer and sets it as the local description before the observer receives it. */
    fun createOffer(observer: SdpObserver) {
        // Without a connection the observer gets a create failure and nothing is sent.
        val connection = peerConnection ?: return observer.onCreateFailure("No peer connection")
        connection.createOffer(Step(observer, onCreated = { offer -> setLocal(connection, offer, observer) }), offerAnswerConstraints())
    }

    /** Applies the remote offer, then creates the answer and sets it as the local description. */
    fun createAnswer(remoteOffer: SessionDescription, observer: SdpObserver) {
        val connection = peerConnection ?: return observer.onCreateFailure("No peer connection")
        // The answer is created only after the remote offer is applied, and queued candidates are
        // flushed before that.
        connection.setRemoteDescription(Step(observer, onSet = {
            addPendingIceCandidates(connection)
            connection.createAnswer(Step(observer, onCreated = { answer -> setLocal(connection, answer, observer) }), offerAnswerConstraints())
        }), remoteOffer)
    }

    fun setRemoteDescription(desc: SessionDescription) {
        // No caller waits on this, so failures here are only logged.
        val connection = peerConnection ?: return logOnly.onSetFailure("No peer connection")
        connection.setRemoteDescription(Step(logOnly, onSet = { addPendingIceCandidates(connection) }), desc)
    }

    fun addIceCandidate(candidate: IceCandidate) {
        // Candidates that arrive before any connection, or before the remote description, are
        // queued. The check and the enqueue use the same lock as the flush and the clear, so a
        // candidate is either queued or added directly.
        val connection = synchronized(pendingIceCandidates) {
            val current = peerConnection
            if (current?.remoteDescription == null) {
                pendingIceCandidates.add(candidate)
                return
            }
            current
        }
        // A rejected candidate is only logged; the call carries on.
        if (!connection.addIceCandidate(candidate)) {
            Log.w(TAG, "ICE candidate rejected: $candidate")
        }
    }

    private fun addPendingIceCandidates(connection: PeerConnection) {
        val queued = synchronized(pendingIceCandidates) {
            // The queue is copied and cleared under the lock, and the native calls are made
            // outside it.
            pendingIceCandidates.toList().also { pendingIceCandidates.clear() }
        }
        queued.forEach { candidate ->
            if (!connection.addIceCandidate(candidate)) {
                Log.w(TAG, "Queued ICE candidate rejected: $candidate")
            }
        }
    }

    fun setAudioEnabled(enabled: Boolean) {
        // Only toggles the track; the track, its source and its sender stay in place.
        localAudioTrack?.setEnabled(enabled)
    }

    fun setVideoEnabled(enabled: Boolean) {
        localVideoTrack?.setEnabled(enabled)
    }

    fun switchCamera() {
        // A null handler means the outcome of the switch is not reported.
        videoCapturer?.switchCamera(null)
    }

    fun setSpeakerphoneOn(on: Boolean) {
        @Suppress("DEPRECATION")
        audioManager?.isSpeakerphoneOn = on
    }

    fun initLocalSurfaceView(view: SurfaceViewRenderer) {
        // The local view is mirrored, like a mirror image of the user; the remote view is not.
        localRenderer = attachRenderer(view, localRenderer, localVideoTrack, mirror = true)
    }

    fun initRemoteSurfaceView(view: SurfaceViewRenderer) {
        remoteRenderer = attachRenderer(view, remoteRenderer, remoteVideoTrack, mirror = false)
    }

    /** Sets up a renderer and moves the track's output to it from the one it replaces. */
    private fun attachRenderer(
        view: SurfaceViewRenderer,
        previous: SurfaceViewRenderer?,
        track: VideoTrack?,
        mirror: Boolean
    ): SurfaceViewRenderer {
        // The same view is returned without being set up again, so one renderer is never
        // initialised twice.
        if (previous === view) return view
        previous?.let {
            track?.removeSink(it)
            it.release()
        }
        // Uses the shared EGL context, so renderers and capture work on the same GL context.
        view.init(eglBase().eglBaseContext, null)
        view.setMirror(mirror)
        view.setEnableHardwareScaler(true)
        track?.addSink(view)
        return view
    }

    /** Ends the current connection; candidates queued for it go with it. */
    private fun closePeerConnection() {
        val connection = peerConnection ?: return
        peerConnection = null
        connection.dispose()
        // Stops the remote track from feeding the renderer, which stays attached for the next
        // connection.
        remoteVideoTrack?.let { track -> remoteRenderer?.let { track.removeSink(it) } }
        remoteVideoTrack = null
        // Candidates queued for the old connection must not reach the next one.
        synchronized(pendingIceCandidates) { pendingIceCandidates.clear() }
    }

    /** Frees everything; safe to call more than once, and the manager can be used again after. */
    fun release() {
        // The connection is closed before local media is stopped, renderers and factory follow,
        // and EGL goes last because the renderers and capture helper use it.
        closePeerConnection()
        stopLocalMedia()
        localRenderer?.release()
        localRenderer = null
        remoteRenderer?.release()
        remoteRenderer = null
        // Clearing factory lets factory() rebuild it, while engineInitialized stays true, so the
        // engine is not initialised again.
        factory?.dispose()
        factory = null
        eglBase?.release()
        eglBase = null
    }
}
