package com.peldatix.admin.presentation.call

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.peldatix.admin.core.network.WebRTCManager
import com.peldatix.admin.core.network.WebSocketManager
import com.peldatix.admin.core.notification.NotificationHelper
import com.peldatix.admin.core.storage.SessionManager
import com.peldatix.admin.domain.model.ChatSignal
import com.peldatix.admin.presentation.theme.PeldatixAdminTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

@AndroidEntryPoint
class CallActivity : Hilt_CallActivity() {

    @Inject
    lateinit var sessionManager: SessionManager

    @Inject
    lateinit var webSocketManager: WebSocketManager

    lateinit var webRtcManager: WebRTCManager

    @Inject
    lateinit var notificationHelper: NotificationHelper

    var isVideoCall = true
    private var isOutgoing = false
    var callerName = "العميل"
    var sessionId: Long = 0L
    private var autoAccept = false
    private var callTimerJob: Job? = null
    private var ringingTimeoutJob: Job? = null
    
    val _callState = mutableStateOf("INCOMING") // INCOMING, CALLING, CONNECTED, ENDED
    val _isMuted = mutableStateOf(false)
    val _isVideoOff = mutableStateOf(false)
    val _isSpeakerOn = mutableStateOf(true)
    val _callDurationSeconds = mutableStateOf(0)

    // Hardware Proximity Sensor Engine
    private var powerManager: PowerManager? = null
    private var proximityWakeLock: PowerManager.WakeLock? = null
    private var sensorManager: SensorManager? = null
    private var proximitySensor: Sensor? = null
    private var proximitySensorListener: SensorEventListener? = null
    val _isNearEar = mutableStateOf(false)


    companion object {
        fun startIncomingCall(context: Context, sessionId: Long, callerName: String, isVideo: Boolean, autoAccept: Boolean = false) {
            val intent = Intent(context, CallActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or 
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or 
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("EXTRA_CALL_SESSION_ID", sessionId)
                putExtra("EXTRA_CALLER_NAME", callerName)
                putExtra("EXTRA_IS_VIDEO", isVideo)
                putExtra("EXTRA_AUTO_ACCEPT", autoAccept)
                putExtra("EXTRA_IS_OUTGOING", false)
            }
            context.startActivity(intent)
        }

        fun startOutgoingCall(context: Context, sessionId: Long, calleeName: String, isVideo: Boolean) {
            val intent = Intent(context, CallActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or 
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or 
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("EXTRA_CALL_SESSION_ID", sessionId)
                putExtra("EXTRA_CALLER_NAME", calleeName)
                putExtra("EXTRA_IS_VIDEO", isVideo)
                putExtra("EXTRA_AUTO_ACCEPT", false)
                putExtra("EXTRA_IS_OUTGOING", true)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        NotificationHelper.setCallActiveOnDevice(true)
        notificationHelper.stopRingtone()
        notificationHelper.cancelCallAlert()

        // 1. Configure Lock Screen / OS Screen Awakening flags
        configureLockScreenFlags()

        // 2. Initialize Hardware Sensor Engine
        initProximitySensor()

        // 3. Setup WebRTC Manager
        webRtcManager = WebRTCManager(this)

        // 4. Parse Intent extras
        parseIntentData(intent)

        // 5. Observe WebSocket signals
        observeCallSignals()

        // 6. Start the outgoing call, or ring / auto-accept an incoming one
        if (isOutgoing) {
            startOutgoingCallProcess()
        } else {
            // Start dynamic ringing timeout (45s)
            if (_callState.value == "INCOMING" && !autoAccept) {
                startRingingTimeout()
            }
            if (autoAccept) {
                acceptCall()
            }
        }

        setContent {
            PeldatixAdminTheme {
                CallActivityOnCreateContent(this@CallActivity)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        parseIntentData(intent)
        if (autoAccept && _callState.value == "INCOMING") {
            acceptCall()
        }
    }

    private fun configureLockScreenFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            keyguardManager?.requestDismissKeyguard(this, null)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }
    }

    private fun parseIntentData(intent: Intent?) {
        intent ?: return
        sessionId = intent.getLongExtra("EXTRA_CALL_SESSION_ID", 0L)
        callerName = intent.getStringExtra("EXTRA_CALLER_NAME") ?: "عميل ZENTARO"
        isVideoCall = intent.getBooleanExtra("EXTRA_IS_VIDEO", true)
        autoAccept = intent.getBooleanExtra("EXTRA_AUTO_ACCEPT", false)
        isOutgoing = intent.getBooleanExtra("EXTRA_IS_OUTGOING", false)
    }

    private fun startRingingTimeout() {
        ringingTimeoutJob?.cancel()
        ringingTimeoutJob = lifecycleScope.launch {
            delay(45000L) // 45 seconds
            if (_callState.value == "INCOMING") {
                declineCall()
            } else if (_callState.value == "CALLING") {
                endCall()
            }
        }
    }

    private fun observeCallSignals() {
        // Subscribe to the session chat topic for this call
        if (sessionId > 0) {
            webSocketManager.subscribeToChatSession(sessionId)
        }

        lifecycleScope.launch {
            webSocketManager.signalsFlow.collect(SessionSignalCollector(this@CallActivity))
        }

        // Also listen to the global signal stream
        lifecycleScope.launch {
            webSocketManager.globalSignalsFlow.collect(GlobalSignalCollector(this@CallActivity))
        }
    }

    internal fun handleSignal(signal: ChatSignal) {
        // Filter signals specifically relevant to our active call session
        if (sessionId > 0 && signal.sessionId != sessionId) return

        val type = signal.type.uppercase()
        when (type) {
            "ICE_CANDIDATE" -> {
                val candidateSdp = signal.payload?.get("candidate") as? String
                val sdpMid = signal.payload?.get("sdpMid") as? String
                val sdpMLineIndex = (signal.payload?.get("sdpMLineIndex") as? Number)?.toInt()
                if (candidateSdp != null && sdpMid != null && sdpMLineIndex != null) {
                    webRtcManager.addIceCandidate(IceCandidate(sdpMid, sdpMLineIndex, candidateSdp))
                }
            }
            "CALL_ACCEPTED" -> {
                ringingTimeoutJob?.cancel()
                notificationHelper.stopRingtone()
                notificationHelper.cancelCallAlert()
                // The callee answered this device's outgoing call
                if (_callState.value == "CALLING") {
                    _callState.value = "CONNECTED"
                    startTimer()
                    updateProximityState()
                }
            }
            "OFFER" -> {
                // Received OFFER -> establish WebRTC and answer the connection
                ringingTimeoutJob?.cancel()
                notificationHelper.stopRingtone()
                notificationHelper.cancelCallAlert()
                _callState.value = "CONNECTED"
                startTimer()

                val sdpStr = (signal.payload?.get("sdp") as? String)
                    ?: (signal.payload?.get("description") as? String)
                    ?: ""
                if (sdpStr.isNotBlank()) {
                    handleRemoteOffer(sdpStr)
                }
            }
            "ANSWER" -> {
                val sdpStr = (signal.payload?.get("sdp") as? String)
                    ?: (signal.payload?.get("description") as? String)
                    ?: ""
                if (sdpStr.isNotBlank()) {
                    webRtcManager.setRemoteDescription(SessionDescription(SessionDescription.Type.ANSWER, sdpStr))
                }
            }
            "END_CALL", "CALL_ENDED", "CALL_REJECTED", "CALL_DECLINED", "CANCEL" -> {
                ringingTimeoutJob?.cancel()
                notificationHelper.stopRingtone()
                notificationHelper.cancelCallAlert()
                _callState.value = "ENDED"
                finishAndRemoveTask()
            }
        }
    }

    private fun initProximitySensor() {
        try {
            powerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager
            if (powerManager?.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK) == true) {
                proximityWakeLock = powerManager?.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                    "zentaro:admin_call_proximity"
                )?.apply {
                    setReferenceCounted(false)
                }
            }

            sensorManager = getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            proximitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
            proximitySensorListener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent?) {
                    val distance = event?.values?.getOrNull(0) ?: return
                    val maxRange = proximitySensor?.maximumRange ?: 5.0f
                    // Near: below the sensor's maximum range and under 4.0
                    val isNear = distance < maxRange && distance < 4.0f
                    _isNearEar.value = isNear && (!_isSpeakerOn.value || !isVideoCall)
                }

                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
            }
        } catch (e: Exception) {
            android.util.Log.e("CallActivity", "Failed to init proximity sensor", e)
        }
    }

    private fun updateProximityState() {
        try {
            if (_callState.value == "CONNECTED") {
                if (_isSpeakerOn.value && isVideoCall) {
                    if (proximityWakeLock?.isHeld == true) {
                        proximityWakeLock?.release()
                    }
                    sensorManager?.unregisterListener(proximitySensorListener)
                    _isNearEar.value = false
                } else {
                    if (proximityWakeLock?.isHeld != true) {
                        proximityWakeLock?.acquire()
                    }
                    proximitySensor?.let {
                        sensorManager?.registerListener(proximitySensorListener, it, SensorManager.SENSOR_DELAY_UI)
                    }
                }
            } else {
                if (proximityWakeLock?.isHeld == true) {
                    proximityWakeLock?.release()
                }
                sensorManager?.unregisterListener(proximitySensorListener)
                _isNearEar.value = false
            }
        } catch (e: Exception) {
            android.util.Log.e("CallActivity", "Error updating proximity state", e)
        }
    }

    internal fun acceptCall() {
        ringingTimeoutJob?.cancel()
        notificationHelper.stopRingtone()
        notificationHelper.cancelCallAlert()
        _callState.value = "CONNECTED"
        startTimer()

        // Start local media (Camera/Microphone)
        webRtcManager.startLocalMedia(isVideoEnabled = isVideoCall, dynamicRouting = true)

        // Initialize PeerConnection
        setupPeerConnection()
        updateProximityState()

        // Send CALL_ACCEPTED message via WebSocket
        val myUser = sessionManager.currentUser.value
        val myId = myUser?.id?.toString() ?: "1"
        val myName = listOfNotNull(myUser?.firstName, myUser?.lastName).joinToString(" ").trim().ifBlank { "الدعم الفني" }
        
        val signal = ChatSignal(
            type = "CALL_ACCEPTED",
            sessionId = sessionId,
            senderId = "staff_$myId",
            senderName = myName,
            callType = if (isVideoCall) "video" else "audio"
        )
        lifecycleScope.launch {
            webSocketManager.sendSignal(signal)
        }
    }

    internal fun declineCall() {
        ringingTimeoutJob?.cancel()
        notificationHelper.stopRingtone()
        notificationHelper.cancelCallAlert()
        
        val myUser = sessionManager.currentUser.value
        val myId = myUser?.id?.toString() ?: "1"
        val myName = listOfNotNull(myUser?.firstName, myUser?.lastName).joinToString(" ").trim().ifBlank { "الدعم الفني" }
        
        val signal = ChatSignal(
            type = "CALL_REJECTED",
            sessionId = sessionId,
            senderId = "staff_$myId",
            senderName = myName
        )
        lifecycleScope.launch {
            webSocketManager.sendSignal(signal)
        }
        cleanupAndExit()
    }

    internal fun endCall() {
        ringingTimeoutJob?.cancel()
        notificationHelper.stopRingtone()
        notificationHelper.cancelCallAlert()
        
        val signal = ChatSignal(
            type = "END_CALL",
            sessionId = sessionId,
            senderId = "admin",
            senderName = "Support Agent"
        )
        lifecycleScope.launch {
            webSocketManager.sendSignal(signal)
        }
        cleanupAndExit()
    }

    private val iceServers = listOf(
        PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer(),
        PeerConnection.IceServer.builder("stun:stun1.l.google.com:19302").createIceServer(),
        PeerConnection.IceServer.builder("turn:203.0.113.10:3478?transport=udp")
            .setUsername("TURN_USERNAME")
            .setPassword("TURN_PASSWORD")
            .createIceServer(),
        PeerConnection.IceServer.builder("turn:203.0.113.10:3478?transport=tcp")
            .setUsername("TURN_USERNAME")
            .setPassword("TURN_PASSWORD")
            .createIceServer(),
        PeerConnection.IceServer.builder("turn:turn.example:3478?transport=udp")
            .setUsername("TURN_USERNAME")
            .setPassword("TURN_PASSWORD")
            .createIceServer(),
        PeerConnection.IceServer.builder("turn:turn.example:3478?transport=tcp")
            .setUsername("TURN_USERNAME")
            .setPassword("TURN_PASSWORD")
            .createIceServer()
    )

    private fun setupPeerConnection() {
        webRtcManager.createPeerConnection(iceServers, object : org.webrtc.PeerConnection.Observer {
            override fun onSignalingChange(newState: org.webrtc.PeerConnection.SignalingState?) {}
            override fun onIceConnectionChange(state: org.webrtc.PeerConnection.IceConnectionState?) {
                android.util.Log.d("CallActivity", "ICE Connection State: $state")
            }
            override fun onIceConnectionReceivingChange(receiving: Boolean) {}
            override fun onIceGatheringChange(newState: org.webrtc.PeerConnection.IceGatheringState?) {}
            override fun onIceCandidate(candidate: org.webrtc.IceCandidate?) {
                if (candidate != null) {
                    val signal = ChatSignal(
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
                    lifecycleScope.launch {
                        IceCandidateSignalSender(this@CallActivity, signal)()
                    }
                }
            }
            override fun onIceCandidatesRemoved(candidates: Array<out org.webrtc.IceCandidate>?) {}
            override fun onAddStream(stream: org.webrtc.MediaStream?) {}
            override fun onRemoveStream(stream: org.webrtc.MediaStream?) {}
            override fun onDataChannel(channel: org.webrtc.DataChannel?) {}
            override fun onRenegotiationNeeded() {}
            override fun onAddTrack(receiver: org.webrtc.RtpReceiver?, mediaStreams: Array<out org.webrtc.MediaStream>?) {}
        })
    }

    private fun handleRemoteOffer(sdpString: String) {
        val remoteDesc = SessionDescription(SessionDescription.Type.OFFER, sdpString)
        webRtcManager.createAnswer(remoteDesc, object : org.webrtc.SdpObserver {
            override fun onCreateSuccess(desc: SessionDescription?) {
                if (desc != null) {
                    // Send ANSWER back to the remote peer
                    val signal = ChatSignal(
                        type = "ANSWER",
                        sessionId = sessionId,
                        senderId = "admin",
                        senderName = "Support Agent",
                        payload = mapOf(
                            "type" to "answer",
                            "sdp" to desc.description
                        )
                    )
                    lifecycleScope.launch {
                        sendAnswerSignal(signal)
                    }
                }
            }
            override fun onSetSuccess() {}
            override fun onCreateFailure(err: String?) {
                android.util.Log.e("CallActivity", "Create Answer failed: $err")
            }
            override fun onSetFailure(err: String?) {
                android.util.Log.e("CallActivity", "Set Local Answer failed: $err")
            }
        })
    }

    private fun startTimer() {
        callTimerJob?.cancel()
        callTimerJob = lifecycleScope.launch {
            var sec = 0
            while (true) {
                kotlinx.coroutines.delay(1000L)
                sec++
                _callDurationSeconds.value = sec
            }
        }
    }

    internal fun toggleMute() {
        val muted = !_isMuted.value
        webRtcManager.setAudioEnabled(!muted)
        _isMuted.value = muted
    }

    internal fun toggleVideo() {
        val off = !_isVideoOff.value
        webRtcManager.setVideoEnabled(!off)
        _isVideoOff.value = off
        updateProximityState()
    }

    internal fun toggleSpeaker() {
        val on = !_isSpeakerOn.value
        webRtcManager.setSpeakerphoneOn(on)
        _isSpeakerOn.value = on
        // Speaker state changes physical proximity screen turning off logic
        updateProximityState()
    }

    private fun cleanupAndExit() {
        NotificationHelper.setCallActiveOnDevice(false)
        callTimerJob?.cancel()
        ringingTimeoutJob?.cancel()
        notificationHelper.stopRingtone()
        notificationHelper.cancelCallAlert()
        
        try {
            // Release native Hardware Proximity Lock
            if (proximityWakeLock?.isHeld == true) {
                proximityWakeLock?.release()
            }
            sensorManager?.unregisterListener(proximitySensorListener)
            _isNearEar.value = false

            // Release Native WebRTC PeerConnection safely
            webRtcManager.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        _callState.value = "ENDED"
        finishAndRemoveTask()
    }

    override fun onDestroy() {
        super.onDestroy()
        NotificationHelper.setCallActiveOnDevice(false)
        callTimerJob?.cancel()
        ringingTimeoutJob?.cancel()
        notificationHelper.stopRingtone()
        notificationHelper.cancelCallAlert()
        
        try {
            // Release native Hardware Proximity Lock
            if (proximityWakeLock?.isHeld == true) {
                proximityWakeLock?.release()
            }
            sensorManager?.unregisterListener(proximitySensorListener)
            _isNearEar.value = false

            // Release Native WebRTC PeerConnection safely
            webRtcManager.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startOutgoingCallProcess() {
        startRingingTimeout()
        notificationHelper.stopRingtone()
        notificationHelper.cancelCallAlert()
        _callState.value = "CALLING"

        // 1. Start local audio/video capture
        webRtcManager.startLocalMedia(isVideoEnabled = isVideoCall, dynamicRouting = true)
        
        // 2. Setup PeerConnection
        setupPeerConnection()
        updateProximityState()

        val myUser = sessionManager.currentUser.value
        val myId = myUser?.id?.toString() ?: "1"
        val myName = listOfNotNull(myUser?.firstName, myUser?.lastName).joinToString(" ").trim().ifBlank { "المشرف العام" }

        // 3. Generate actual WebRTC SDP Offer
        webRtcManager.createOffer(object : org.webrtc.SdpObserver {
            override fun onCreateSuccess(desc: SessionDescription?) {
                if (desc != null) {
                    // 4. Send STAFF_CALL_REQUEST carrying the offer
                    val signal = ChatSignal(
                        type = "STAFF_CALL_REQUEST",
                        sessionId = sessionId,
                        senderId = "staff_$myId",
                        senderName = "$myName (الإدارة المركزية)",
                        recipientId = "staff_$sessionId",
                        payload = mapOf(
                            "type" to "offer",
                            "sdp" to desc.description
                        ),
                        callType = if (isVideoCall) "video" else "audio"
                    )
                    lifecycleScope.launch {
                        OutgoingCallSignalSender(this@CallActivity, signal)()
                    }
                }
            }
            override fun onSetSuccess() {}
            override fun onCreateFailure(err: String?) {
                android.util.Log.e("CallActivity", "Create Offer failed: $err")
            }
            override fun onSetFailure(err: String?) {
                android.util.Log.e("CallActivity", "Set Local Offer failed: $err")
            }
        })
    }
}
