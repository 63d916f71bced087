/*
 * Runs the host side of a live broadcast. It creates a room on the backend, starts camera and
 * microphone through the WebRTC manager, and publishes one immutable UI state for the screen to
 * collect. startBroadcast is the entry point. Once the room is known, it subscribes to the room
 * over the WebSocket and launches four loops, each held in its own Job field: a one-second timer,
 * a four-second participant poll, a collector for chat and WebRTC signals, and a realtime comment
 * collector. endBroadcast and onCleared cancel those loops and release media; each writer replaces
 * the whole state with a copy.
 */
package com.peldatix.admin.presentation.live

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.peldatix.admin.core.network.RealtimeManager
import com.peldatix.admin.core.network.WebRTCManager
import com.peldatix.admin.core.network.WebSocketManager
import com.peldatix.admin.core.storage.SessionManager
import com.peldatix.admin.data.remote.CreateRoomRequest
import com.peldatix.admin.data.remote.LivestreamApi
import com.peldatix.admin.data.remote.OrderProductApi
import com.peldatix.admin.data.remote.ProductResponse
import com.peldatix.admin.domain.model.LiveComment
import com.peldatix.admin.domain.model.LiveStats
import com.peldatix.admin.domain.model.LivestreamRoom
import com.peldatix.admin.domain.model.PinnedProduct
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LivestreamBroadcastViewModel @Inject constructor(
    application: Application,
    private val livestreamApi: LivestreamApi,
    private val orderProductApi: OrderProductApi,
    private val realtimeManager: RealtimeManager,
    private val webSocketManager: WebSocketManager,
    private val sessionManager: SessionManager
) : AndroidViewModel(application) {

    /**
     * Built here from the application, not injected, and public so the UI layer can reach it
     * directly. The same instance is released by endBroadcast and reused by any later
     * startBroadcast.
     */
    val webRtcManager = WebRTCManager(application)

    /**
     * Every writer reads _uiState.value and stores a copy. viewModelScope runs on the main
     * dispatcher, so the coroutine writers in this class take turns rather than interleave.
     */
    private val _uiState = MutableStateFlow(LivestreamBroadcastUiState())
    val uiState: StateFlow<LivestreamBroadcastUiState> = _uiState.asStateFlow()

    /**
     * There is one handle per background loop. Each start method cancels its old handle before
     * launching, so a second startBroadcast never leaves two timers or two collectors running.
     */
    private var durationTimerJob: Job? = null
    private var statsJob: Job? = null
    private var eventsJob: Job? = null
    private var chatJob: Job? = null

    /** Viewers the host muted in this broadcast; their later comments are dropped. */
    private val mutedUserIds = mutableSetOf<Long>()

    /**
     * The catalog load runs asynchronously. Both sockets connect right away, before any room
     * exists, so they are already up when startBroadcast subscribes to a room.
     */
    init {
        loadCatalog()
        realtimeManager.connect()
        webSocketManager.connect()
    }

    /**
     * Only a successful response replaces catalogProducts; null data gives an empty list. Failures
     * and exceptions leave the previous list. startBroadcast takes its default pin from this list,
     * so if the catalog has not arrived yet, the broadcast starts with no pinned product.
     */
    private fun loadCatalog() {
        viewModelScope.launch {
            try {
                val res = orderProductApi.getProducts()
                if (res.isSuccessful) {
                    _uiState.value = _uiState.value.copy(catalogProducts = res.body()?.data?.content ?: emptyList())
                }
            } catch (e: Exception) {
                android.util.Log.e("LiveBroadcastVM", "Error loading catalog", e)
            }
        }
    }

    /**
     * Only the choice and a status message are recorded; nothing is passed to webRtcManager here.
     */
    fun selectFilter(filter: LiveBeautyFilter) {
        _uiState.value = _uiState.value.copy(
            selectedFilter = filter,
            statusMessage = "✨ تم تطبيق فلتر: ${filter.titleAr}"
        )
    }

    fun setFilterIntensity(intensity: Float) {
        // The value is clamped to 0.1..1.0: 0.0 becomes 0.1, 1.5 becomes 1.0, and 0.4 is kept.
        _uiState.value = _uiState.value.copy(filterIntensity = intensity.coerceIn(0.1f, 1.0f))
    }

    fun toggleFilterDrawer(isOpen: Boolean? = null) {
        // A null argument flips the current value; true or false sets it outright.
        _uiState.value = _uiState.value.copy(isFilterDrawerOpen = isOpen ?: !_uiState.value.isFilterDrawerOpen)
    }

    /**
     * This is purely local. Likes and the floating reaction counter rise together by one, and
     * nothing is sent to the server.
     */
    fun triggerReaction() {
        _uiState.value = _uiState.value.copy(
            stats = _uiState.value.stats.copy(likesCount = _uiState.value.stats.likesCount + 1),
            floatingReactionsCount = _uiState.value.floatingReactionsCount + 1
        )
    }

    /**
     * A null availableCountries goes to the backend as null, but the local fallback room uses
     * LIVE_AUDIENCE_COUNTRIES instead.
     */
    fun startBroadcast(title: String, description: String, type: String = "MEETING", availableCountries: List<String>? = null, secretCode: String? = null) {
        viewModelScope.launch {
            // Publishing is shown and any old error is cleared before the first network call.
            _uiState.value = _uiState.value.copy(isPublishing = true, error = null)
            try {
                // ifBlank also replaces whitespace-only input, so "  " becomes the default title.
                val safeTitle = title.ifBlank { "VELMORA VIP Live Broadcast" }
                val safeDesc = description.ifBlank { "Exclusive luxury showcase" }
                // The key is built from the last eight digits of the clock: 1700000012345 gives
                // "live_sec_00012345".
                val fallbackStreamKey = "live_sec_" + System.currentTimeMillis().toString().takeLast(8)
                
                // A local room is built first, so the later steps always have a room id even if
                // the backend fails. Its id is the current time in milliseconds.
                var activeRoom = LivestreamRoom(
                    id = System.currentTimeMillis(),
                    title = safeTitle,
                    description = safeDesc,
                    status = "LIVE",
                    type = type,
                    streamKey = fallbackStreamKey,
                    availableCountries = availableCountries ?: LIVE_AUDIENCE_COUNTRIES
                )

                // 1. Submitting to the remote backend
                try {
                    val req = CreateRoomRequest(
                        title = safeTitle,
                        description = safeDesc,
                        type = type,
                        secretCode = secretCode,
                        availableCountries = availableCountries
                    )
                    // If createRoomAdmin throws, createRoom is tried. If that also throws, the
                    // catch below logs it and the local room is kept. A non-success response does
                    // not throw, so it neither falls back nor replaces the room.
                    val response = try {
                        livestreamApi.createRoomAdmin(req)
                    } catch (e: Exception) {
                        livestreamApi.createRoom(req) // Fallback support
                    }
                    if (response.isSuccessful && response.body() != null) {
                        // The backend room replaces the local one entirely, including id, status,
                        // stream key and countries.
                        activeRoom = response.body()!!
                    }
                } catch (e: Exception) {
                    android.util.Log.w("LiveBroadcastVM", "Backend room creation notice: ${e.message}")
                }

                // The backend room may carry a null stream key; the locally generated key is then
                // shown.
                val currentKey = activeRoom.streamKey ?: fallbackStreamKey

                // 2. Initialize local WebRTC media and the peer connection
                try {
                    // STUN and TURN servers handed to the peer connection in this order.
                    val iceServers = listOf(
                        org.webrtc.PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer(),
                        org.webrtc.PeerConnection.IceServer.builder("stun:stun1.l.google.com:19302").createIceServer(),
                        org.webrtc.PeerConnection.IceServer.builder("stun:media.example:3478").createIceServer(),
                        org.webrtc.PeerConnection.IceServer.builder("turn:media.example:3478")
                            .setUsername("TURN_USERNAME")
                            .setPassword("TURN_PASSWORD")
                            .createIceServer()
                    )
                    // An exception from either media setup or peer connection creation is logged
                    // below, and the broadcast still goes live without media.
                    webRtcManager.startLocalMedia()
                    webRtcManager.createPeerConnection(iceServers, object : org.webrtc.PeerConnection.Observer {
                        // Each local candidate is broadcast to the room as ICE_CANDIDATE. The keys
                        // are candidate, sdpMid and sdpMLineIndex, the same ones
                        // observeLiveComments reads from incoming candidates. activeRoom is
                        // captured as a variable, but it is not reassigned after this point.
                        override fun onIceCandidate(candidate: org.webrtc.IceCandidate?) {
                            candidate?.let {
                                webSocketManager.sendLiveBroadcast(
                                    roomId = activeRoom.id,
                                    type = "ICE_CANDIDATE",
                                    payload = mapOf(
                                        "candidate" to it.sdp,
                                        "sdpMid" to it.sdpMid,
                                        "sdpMLineIndex" to it.sdpMLineIndex
                                    )
                                )
                            }
                        }
                        // The remaining observer callbacks do nothing, so connection state changes
                        // never reach the UI state.
                        override fun onSignalingChange(signalingState: org.webrtc.PeerConnection.SignalingState?) {}
                        override fun onIceConnectionChange(iceConnectionState: org.webrtc.PeerConnection.IceConnectionState?) {}
                        override fun onIceConnectionReceivingChange(receiving: Boolean) {}
                        override fun onIceGatheringChange(iceGatheringState: org.webrtc.PeerConnection.IceGatheringState?) {}
                        override fun onIceCandidatesRemoved(candidates: Array<out org.webrtc.IceCandidate>?) {}
                        override fun onAddStream(stream: org.webrtc.MediaStream?) {}
                        override fun onRemoveStream(stream: org.webrtc.MediaStream?) {}
                        override fun onDataChannel(dataChannel: org.webrtc.DataChannel?) {}
                        override fun onRenegotiationNeeded() {}
                        override fun onAddTrack(receiver: org.webrtc.RtpReceiver?, streams: Array<out org.webrtc.MediaStream>?) {}
                    })
                } catch (e: Exception) {
                    android.util.Log.w("LiveBroadcastVM", "WebRTC camera setup notice: ${e.message}")
                }

                // 3. Enroll host in room participants registry
                try {
                    val user = sessionManager.currentUser.value
                    // First and last name are joined and trimmed. A missing user or a blank result
                    // falls back to the default host label.
                    val userName = user?.let { (it.firstName + " " + it.lastName).trim() }?.takeIf { it.isNotBlank() } ?: "مقدم البث المباشر"
                    // The host joins as a participant in host mode. A failure is logged and does
                    // not stop the broadcast.
                    livestreamApi.joinRoom(activeRoom.id, userName, isHostMode = true)
                } catch (e: Exception) {
                    android.util.Log.w("LiveBroadcastVM", "Host auto-join notice: ${e.message}")
                }

                // Load a default pinned product from local catalog
                val initialPin = _uiState.value.catalogProducts.firstOrNull()?.let {
                    // Arguments are positional: id, name, price, image, stock, SKU.
                    PinnedProduct(it.id, it.name, it.price, it.primaryImageUrl, it.quantity, "SKU-${it.id}")
                }

                // isStreaming is set even when the backend or WebRTC steps failed. error is only
                // set if something outside those steps throws.
                _uiState.value = _uiState.value.copy(
                    isStreaming = true,
                    activeRoom = activeRoom,
                    streamKey = currentKey,
                    pinnedProduct = initialPin,
                    comments = emptyList(),
                    stats = LiveStats(1, 0, 0, 0.0),
                    isPublishing = false,
                    statusMessage = "✨ تم بدء البث المباشر الفعلي!"
                )

                // Connect to the room topic for chat and signals
                webSocketManager.subscribeToLiveRoom(activeRoom.id)
                
                // Start actual timer and stat loops
                startDurationTimer()
                // The loops start only after the state reset above, so the comments they append
                // are not wiped by it.
                startRealtimeAudienceSync(activeRoom.id)
                
                // Subscribe to room comment and signalling events
                observeLiveComments(activeRoom.id)
                
                // Also listen for comments arriving on the realtime socket
                observeRealtimeComments(activeRoom.id)

            } catch (e: Exception) {
                // This is reached only by exceptions thrown outside the three inner try blocks,
                // such as from subscribeToLiveRoom. It clears isStreaming, which was set just
                // before.
                android.util.Log.e("LiveBroadcastVM", "Failed starting broadcast", e)
                _uiState.value = _uiState.value.copy(
                    isStreaming = false,
                    isPublishing = false,
                    error = "فشل بدء البث: ${e.message}"
                )
            }
        }
    }

    /**
     * Mutes are cleared here, once per startBroadcast, so they last for a single broadcast.
     */
    private fun observeRealtimeComments(roomId: Long) {
        eventsJob?.cancel()
        mutedUserIds.clear()
        eventsJob = viewModelScope.launch {
            try {
                // optLong gives 0 for a missing roomId, so such events are dropped whenever this
                // room's id is nonzero.
                realtimeManager.commentAddedFlow.collect { data ->
                    val commentText = data.optString("content")
                    // The default name applies only when the key is absent; a present but empty
                    // userName stays empty.
                    val userName = data.optString("userName", "مشاهد")
                    // The comment flow is shared by every room: events of other rooms and of
                    // viewers muted in this broadcast are dropped, as the monitor does.
                    if (data.optLong("roomId") != roomId || data.optLong("userId", 0L) in mutedUserIds) return@collect
                    if (commentText.isNotBlank()) {
                        // The event's own id keys the comment, as in the monitor; one without an
                        // id gets a random one, so comments of the same millisecond never share it.
                        val newComment = LiveComment(
                            id = data.optString("id").ifBlank { "comm_" + UUID.randomUUID() },
                            roomId = roomId,
                            userId = data.optLong("userId", 0L),
                            userName = userName,
                            content = commentText,
                            timestamp = System.currentTimeMillis()
                        )
                        // Comments are appended in arrival order. The list is emptied only by
                        // startBroadcast and endBroadcast, or trimmed per user by muteUser.
                        _uiState.value = _uiState.value.copy(comments = _uiState.value.comments + newComment)
                    }
                }
            } catch (e: Exception) {
                // An exception ends the collection for good; realtime comments stop until the next
                // startBroadcast.
                android.util.Log.w("LiveBroadcastVM", "Comment listener notice: ${e.message}")
            }
        }
    }

    private fun startDurationTimer() {
        durationTimerJob?.cancel()
        durationTimerJob = viewModelScope.launch {
            // Seconds count from zero at each start. The first update comes one second in, and
            // each tick adds one after its delay.
            var seconds = 0L
            while (true) {
                delay(1000L)
                seconds++
                // Countdown display that restarts every 10 minutes
                val displaySeconds = (600L - (seconds % 600L)).coerceAtLeast(0)
                val mins = displaySeconds / 60
                val secs = displaySeconds % 60
                _uiState.value = _uiState.value.copy(
                    streamDurationSeconds = seconds,
                    liveFlashSaleTimer = String.format("%02d:%02d", mins, secs)
                )
            }
        }
    }

    /**
     * The first poll happens four seconds in; until then viewersCount keeps the 1 set by
     * startBroadcast.
     */
    private fun startRealtimeAudienceSync(roomId: Long) {
        statsJob?.cancel()
        statsJob = viewModelScope.launch {
            while (true) {
                delay(4000L)
                try {
                    val participantsRes = livestreamApi.getParticipants(roomId)
                    if (participantsRes.isSuccessful && participantsRes.body() != null) {
                        val participants = participantsRes.body()!!
                        // An empty participant list still shows one viewer: 0 becomes 1, and 5
                        // stays 5. Failed or non-success polls keep the last count.
                        val activeCount = participants.size.coerceAtLeast(1)
                        _uiState.value = _uiState.value.copy(
                            stats = _uiState.value.stats.copy(viewersCount = activeCount)
                        )
                    }
                } catch (e: Exception) {
                    android.util.Log.w("LiveBroadcastVM", "Audience sync notice: ${e.message}")
                }
            }
        }
    }

    /**
     * This one collector handles both chat messages and the WebRTC negotiation signals for the
     * room.
     */
    private fun observeLiveComments(roomId: Long) {
        chatJob?.cancel()
        chatJob = viewModelScope.launch {
            try {
                webSocketManager.globalSignalsFlow.collect { signal ->
                    val senderIdLong = signal.senderId.toLongOrNull() ?: 0L
                    when (signal.type) {
                        "LIVE_COMMENT", "CHAT_MESSAGE" -> {
                            // The text comes from payload "text", then the top-level sdp field,
                            // then "". Blank text is skipped.
                            val commentText = signal.payload?.get("text")?.toString() ?: signal.sdp ?: ""
                            if (commentText.isNotBlank()) {
                                // A random id keeps two comments from the same sender and
                                // millisecond apart.
                                val newComment = LiveComment(
                                    id = "comm_" + UUID.randomUUID(),
                                    roomId = roomId,
                                    userId = senderIdLong,
                                    userName = signal.senderName.ifBlank { "مشاهد VIP" },
                                    content = commentText,
                                    timestamp = System.currentTimeMillis()
                                )
                                _uiState.value = _uiState.value.copy(comments = _uiState.value.comments + newComment)
                            }
                        }
                        "PEER_JOINED", "REQUEST_STREAM" -> {
                            android.util.Log.d("LiveBroadcastVM", "Viewer joined live room: ${signal.senderId}. Sending WebRTC Offer...")
                            // Offers go only to senders with a numeric nonzero id, and each is
                            // targeted to that user through sendLiveSignal.
                            if (senderIdLong != 0L) {
                                webRtcManager.createOffer(object : org.webrtc.SdpObserver {
                                    // A successful offer is sent as type "offer" with its SDP
                                    // text; a null description sends nothing.
                                    override fun onCreateSuccess(sdp: org.webrtc.SessionDescription?) {
                                        sdp?.let {
                                            webSocketManager.sendLiveSignal(
                                                roomId = roomId,
                                                targetUserId = senderIdLong,
                                                type = "OFFER",
                                                payload = mapOf(
                                                    "type" to "offer",
                                                    "sdp" to it.description
                                                )
                                            )
                                        }
                                    }
                                    override fun onSetSuccess() {}
                                    override fun onCreateFailure(error: String?) {
                                        android.util.Log.e("LiveBroadcastVM", "Failed creating WebRTC offer for viewer ${signal.senderId}: $error")
                                    }
                                    override fun onSetFailure(error: String?) {}
                                })
                            }
                        }
                        "ANSWER" -> {
                            android.util.Log.d("LiveBroadcastVM", "Received WebRTC Answer from viewer: ${signal.senderId}")
                            // The answer SDP comes from payload "sdp", else from the top-level sdp
                            // field. A null or blank answer is ignored.
                            val sdpStr = signal.payload?.get("sdp")?.toString() ?: signal.sdp
                            if (!sdpStr.isNullOrBlank()) {
                                webRtcManager.setRemoteDescription(
                                    org.webrtc.SessionDescription(org.webrtc.SessionDescription.Type.ANSWER, sdpStr)
                                )
                            }
                        }
                        "ICE_CANDIDATE" -> {
                            val candidateStr = signal.payload?.get("candidate")?.toString()
                            // A missing sdpMid becomes "0".
                            val sdpMid = signal.payload?.get("sdpMid")?.toString() ?: "0"
                            // The index is read from any Number, so 0.0 becomes 0. A missing
                            // index, or one sent as a string, falls back to 0.
                            val sdpMLineIndex = (signal.payload?.get("sdpMLineIndex") as? Number)?.toInt() ?: 0
                            if (!candidateStr.isNullOrBlank()) {
                                webRtcManager.addIceCandidate(
                                    org.webrtc.IceCandidate(sdpMid, sdpMLineIndex, candidateStr)
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception ends this collector, and with it chat and signalling, until the
                // next startBroadcast.
                android.util.Log.w("LiveBroadcastVM", "Live comments observer notice: ${e.message}")
            }
        }
    }

    /**
     * The comment is added only to the local list; nothing in this method sends it to viewers.
     * Blank text, or having no active room, does nothing.
     */
    fun sendHostComment(message: String) {
        if (message.isBlank()) return
        val activeRoom = _uiState.value.activeRoom ?: return
        val adminUser = sessionManager.currentUser.value
        // The name is built like the host name in startBroadcast, with its own fallback label.
        val adminName = adminUser?.let { (it.firstName + " " + it.lastName).trim() }?.takeIf { it.isNotBlank() } ?: "المشرف (Host)"
        
        // The id is the clock in milliseconds. userId falls back to 1 when no user is signed in.
        val newComment = LiveComment(
            id = System.currentTimeMillis().toString(),
            roomId = activeRoom.id,
            userId = adminUser?.id ?: 1L,
            userName = "$adminName 👑",
            content = message.trim(),
            timestamp = System.currentTimeMillis(),
            isHost = true
        )
        _uiState.value = _uiState.value.copy(
            comments = _uiState.value.comments + newComment
        )
    }

    /**
     * Nothing happens without an active room. The room is captured before the launch, so the local
     * pin and announcement use that room's id.
     */
    fun pinProduct(product: ProductResponse) {
        val activeRoom = _uiState.value.activeRoom ?: return
        viewModelScope.launch {
            try {
                // The response is not checked. The local pin below happens after success, a
                // non-success response or an exception alike.
                livestreamApi.pinProduct(activeRoom.id, product.id)
            } catch (e: Exception) {
                android.util.Log.w("LiveBroadcastVM", "Pin product API sync: ${e.message}")
            }
            
            val pinned = PinnedProduct(
                id = product.id,
                name = product.name,
                price = product.price,
                imageUrl = product.primaryImageUrl,
                stockQuantity = product.quantity,
                sku = "SKU-${product.id}"
            )
            // The pin, closing the catalog, a status message and a host-flagged announcement
            // comment with userId 0 are all applied in one state copy.
            _uiState.value = _uiState.value.copy(
                pinnedProduct = pinned,
                isCatalogOpen = false,
                statusMessage = "🏷️ تم تثبيت المنتج في البث: ${product.name}",
                comments = _uiState.value.comments + LiveComment(
                    id = "pin_" + System.currentTimeMillis(),
                    roomId = activeRoom.id,
                    userId = 0L,
                    userName = "VELMORA Studio 🛍️",
                    content = "🏷️ تم تثبيت: ${product.name} بسعر خاص $${product.price} - اطلب الآن قبل نفاد الكمية!",
                    timestamp = System.currentTimeMillis(),
                    isHost = true
                )
            )
        }
    }

    /**
     * This is local only; no API call clears the pin on the server.
     */
    fun unpinProduct() {
        _uiState.value = _uiState.value.copy(
            pinnedProduct = null,
            statusMessage = "تم إلغاء تثبيت المنتج"
        )
    }

    /** Mutes a viewer in the room and hides their comments, as the monitor does. */
    fun muteUser(comment: LiveComment) {
        // The user is added to mutedUserIds before the API call, so later realtime comments from
        // them are dropped whatever the call's outcome.
        val activeRoom = _uiState.value.activeRoom ?: return
        mutedUserIds.add(comment.userId)
        viewModelScope.launch {
            try {
                livestreamApi.toggleMute(activeRoom.id, comment.userId, true)
            } catch (e: Exception) {
                android.util.Log.w("LiveBroadcastVM", "Mute user notice: ${e.message}")
            }
        }
        // Every comment from that userId disappears at once. For userId 0, this includes pin
        // announcements and senders whose id was missing or non-numeric.
        _uiState.value = _uiState.value.copy(comments = _uiState.value.comments.filter { it.userId != comment.userId })
    }

    fun toggleCatalog(isOpen: Boolean? = null) {
        // Works the same way as toggleFilterDrawer: null flips, true or false sets.
        _uiState.value = _uiState.value.copy(isCatalogOpen = isOpen ?: !_uiState.value.isCatalogOpen)
    }

    /**
     * isFrontCamera is tracked locally, not read from the camera. It flips only when switchCamera
     * returns without throwing.
     */
    fun switchCamera() {
        try {
            webRtcManager.switchCamera()
            val nextFront = !_uiState.value.isFrontCamera
            _uiState.value = _uiState.value.copy(
                isFrontCamera = nextFront,
                statusMessage = if (nextFront) "تم التحويل للكاميرا الأمامية" else "تم التحويل للكاميرا الخلفية"
            )
        } catch (e: Exception) {
            android.util.Log.e("LiveBroadcastVM", "Switch camera error", e)
        }
    }

    /**
     * The flag and message change even when setAudioEnabled throws, so the state records the
     * request rather than the device.
     */
    fun toggleMic() {
        val nextMuted = !_uiState.value.isMicMuted
        try {
            webRtcManager.setAudioEnabled(!nextMuted)
        } catch (e: Exception) {
            android.util.Log.e("LiveBroadcastVM", "Toggle audio error", e)
        }
        _uiState.value = _uiState.value.copy(
            isMicMuted = nextMuted,
            statusMessage = if (nextMuted) "🔇 تم كتم الميكروفون" else "🎤 الميكروفون يعمل الآن"
        )
    }

    /**
     * As in toggleMic, the state flips even when setVideoEnabled throws.
     */
    fun toggleVideo() {
        val nextMuted = !_uiState.value.isVideoMuted
        try {
            webRtcManager.setVideoEnabled(!nextMuted)
        } catch (e: Exception) {
            android.util.Log.e("LiveBroadcastVM", "Toggle video error", e)
        }
        _uiState.value = _uiState.value.copy(
            isVideoMuted = nextMuted,
            statusMessage = if (nextMuted) "📷 تم إيقاف كاميرا الفيديو" else "📷 كاميرا الفيديو تعمل الآن"
        )
    }

    /**
     * The network calls run in their own coroutine while the local teardown below runs at once.
     * ROOM_ENDED is sent before closeRoom, so a throw while sending skips closeRoom. That
     * coroutine is not one of the four jobs cancelled below, so it keeps running. Without an
     * active room, only the local teardown happens.
     */
    fun endBroadcast() {
        val activeRoom = _uiState.value.activeRoom
        if (activeRoom != null) {
            viewModelScope.launch {
                try {
                    webSocketManager.sendLiveBroadcast(
                        roomId = activeRoom.id,
                        type = "ROOM_ENDED",
                        payload = mapOf("message" to "تم إنهاء البث المباشر بنجاح")
                    )
                    livestreamApi.closeRoom(activeRoom.id)
                } catch (e: Exception) {
                    android.util.Log.w("LiveBroadcastVM", "Close room API call: ${e.message}")
                }
            }
        }
        durationTimerJob?.cancel()
        statsJob?.cancel()
        chatJob?.cancel()
        eventsJob?.cancel()
        
        try {
            // Release failures are logged and the state is reset regardless.
            webRtcManager.release()
        } catch (e: Exception) {
            android.util.Log.w("LiveBroadcastVM", "WebRTC release notice: ${e.message}")
        }
        
        // liveFlashSaleTimer and stats are not reset here. They keep their last values until the next
        // startBroadcast overwrites them.
        _uiState.value = _uiState.value.copy(
            isStreaming = false,
            activeRoom = null,
            pinnedProduct = null,
            comments = emptyList(),
            streamDurationSeconds = 0L,
            isPublishing = false,
            statusMessage = "تم إنهاء البث المباشر بنجاح"
        )
    }

    /**
     * Clears both the status message and the error, for the screen to call once it has shown them.
     */
    fun clearMessages() {
        _uiState.value = _uiState.value.copy(statusMessage = null, error = null)
    }

    /**
     * The same local teardown as endBroadcast, but no ROOM_ENDED is sent, closeRoom is not called
     * and the UI state is left as it is.
     */
    override fun onCleared() {
        super.onCleared()
        durationTimerJob?.cancel()
        statsJob?.cancel()
        chatJob?.cancel()
        eventsJob?.cancel()
        try {
            webRtcManager.release()
        } catch (e: Exception) {
            android.util.Log.w("LiveBroadcastVM", "On cleared WebRTC notice: ${e.message}")
        }
    }
}
