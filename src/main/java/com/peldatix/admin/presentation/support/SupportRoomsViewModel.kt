/*
 * Drives an admin screen for live support rooms: it lists rooms from the livestream API, creates
 * and joins them, and runs the agent's local audio or video through one WebRTC manager. All
 * results go into a single UI state flow, and every change replaces that state with a copy.
 * Joining a room sets the active room and starts two jobs, one polling participants and one
 * collecting chat comments. Messaging, muting and pinning do nothing until a room is active.
 * Leaving, closing the active room or clearing the view model cancels both jobs and stops local
 * media.
 */
package com.peldatix.admin.presentation.support

import android.app.Application
import android.util.Log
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
import com.peldatix.admin.domain.model.LiveRoomParticipant
import com.peldatix.admin.domain.model.LivestreamRoom
import com.peldatix.admin.domain.model.PinnedProduct
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.webrtc.PeerConnection
import org.webrtc.SdpObserver

@HiltViewModel
class SupportRoomsViewModel @Inject constructor(
    application: Application,
    private val livestreamApi: LivestreamApi,
    private val orderProductApi: OrderProductApi,
    private val realtimeManager: RealtimeManager,
    private val webSocketManager: WebSocketManager,
    private val sessionManager: SessionManager
) : AndroidViewModel(application) {

    /**
     * The only writable state; the screen reads it through uiState, and each method here replaces
     * it with a copy so that untouched fields carry over.
     */
    private val _uiState = MutableStateFlow(SupportRoomsUiState())
    val uiState: StateFlow<SupportRoomsUiState> = _uiState.asStateFlow()

    /**
     * A single manager is created with the view model and reused for every room joined. Leaving a
     * room only stops its local media; the manager stays alive until onCleared.
     */
    val webRtcManager = WebRTCManager(application)

    /**
     * Held so that a new join or a cleanup can cancel the previous poll loop; at most one loop is
     * kept through this field.
     */
    private var participantsPollingJob: Job? = null
    /**
     * Same role as the polling job, but for the chat collector started by startChatObserver.
     */
    private var chatJob: Job? = null

    /**
     * Runs once when the view model is built, so rooms and catalog start loading before the screen
     * asks for them; both loads run in their own coroutines and may finish in any order.
     */
    init {
        loadSupportRooms()
        loadCatalog()
        // Ensure WebSockets are connected
        realtimeManager.connect()
        webSocketManager.connect()
    }

    fun loadSupportRooms() {
        viewModelScope.launch {
            // isLoading is cleared on every path below, including failure, so the screen never
            // stays in a loading state.
            _uiState.value = _uiState.value.copy(isLoading = true)
            try {
                // Fetch ACTIVE live rooms
                val response = livestreamApi.getActiveLiveRooms()
                if (response.isSuccessful && response.body() != null) {
                    val allRooms = response.body()!!
                    // BROADCAST rooms are kept only when their title marks them as support rooms; other types are always kept
                    val supportRooms = allRooms.filter { room ->
                        if (room.type == "BROADCAST") {
                            // The check is a substring match anywhere in the title, and "Support"
                            // ignores case. For example, "Help SUPPORT desk" is kept, while a
                            // BROADCAST room titled "Evening show" is dropped.
                            room.title.contains("[الدعم") || room.title.contains("Support", ignoreCase = true)
                        } else {
                            true
                        }
                    }
                    _uiState.value = _uiState.value.copy(isLoading = false, rooms = supportRooms)
                } else {
                    // A failed or empty response clears the list rather than keeping the rooms
                    // from an earlier load.
                    _uiState.value = _uiState.value.copy(isLoading = false, rooms = emptyList())
                }
            } catch (e: Exception) {
                Log.e("SupportRoomsVM", "Error loading support rooms", e)
                _uiState.value = _uiState.value.copy(isLoading = false, rooms = emptyList())
            }
        }
    }

    private fun loadCatalog() {
        viewModelScope.launch {
            try {
                val res = orderProductApi.getProducts()
                if (res.isSuccessful) {
                    // A null body or a null nested field yields an empty catalog. An unsuccessful
                    // response leaves whatever catalog is already in state.
                    _uiState.value = _uiState.value.copy(catalogProducts = res.body()?.data?.content ?: emptyList())
                }
            } catch (e: Exception) {
                Log.e("SupportRoomsVM", "Failed loading catalog", e)
            }
        }
    }

    /**
     * Only records the selection; nothing in this class filters rooms by it.
     */
    fun setCategory(category: SupportRoomCategory) {
        _uiState.value = _uiState.value.copy(selectedCategory = category)
    }

    /**
     * Defaults to an AUDIO room with no country limit and no secret code. The result shows up as
     * isCreatingRoom, error, and finally the joined room.
     */
    fun createSupportRoom(
        rawTitle: String,
        description: String,
        category: SupportRoomCategory,
        type: String = "AUDIO",
        availableCountries: List<String>? = null,
        secretCode: String? = null
    ) {
        viewModelScope.launch {
            // Clearing error here means a message from an earlier failed attempt is gone as soon
            // as a new one starts.
            _uiState.value = _uiState.value.copy(isCreatingRoom = true, error = null)
            try {
                // Formatting title with category tag if not present
                val finalTitle = when (category) {
                    // A matching tag is prepended with one space unless the title already starts
                    // with it. For example, "Printer help" under TECHNICAL_SUPPORT becomes the
                    // tag, a space, then "Printer help". Any other category passes the title
                    // through unchanged.
                    SupportRoomCategory.TECHNICAL_SUPPORT -> if (rawTitle.startsWith("[الدعم الفني]")) rawTitle else "[الدعم الفني] $rawTitle"
                    SupportRoomCategory.SALES -> if (rawTitle.startsWith("[صالة المبيعات]")) rawTitle else "[صالة المبيعات] $rawTitle"
                    else -> rawTitle
                }
                val request = CreateRoomRequest(
                    title = finalTitle,
                    description = description,
                    type = type,
                    secretCode = secretCode,
                    availableCountries = availableCountries
                )
                // The fallback to createRoom runs only when createRoomAdmin throws. An admin call
                // that returns an unsuccessful response is not retried and goes to the error
                // branch below.
                val response = try {
                    livestreamApi.createRoomAdmin(request)
                } catch (e: Exception) {
                    livestreamApi.createRoom(request)
                }

                // An unsuccessful or empty response is shown as the creation error and no room is
                // joined.
                val createdRoom = if (response.isSuccessful && response.body() != null) {
                    response.body()!!
                } else {
                    _uiState.value = _uiState.value.copy(isCreatingRoom = false, error = "Failed creating room")
                    return@launch
                }

                // isCreatingRoom is cleared before joining because joinRoom launches its own
                // coroutine and returns at once; the room list reload then runs alongside the join.
                _uiState.value = _uiState.value.copy(isCreatingRoom = false)
                joinRoom(createdRoom)
                loadSupportRooms()
            } catch (e: Exception) {
                Log.e("SupportRoomsVM", "Failed creating support room", e)
                _uiState.value = _uiState.value.copy(
                    isCreatingRoom = false,
                    error = e.localizedMessage ?: "Failed creating room"
                )
            }
        }
    }

    /**
     * The display name is built before the coroutine starts. It is "first last" from the session,
     * or "Support Agent" when no user is signed in.
     */
    fun joinRoom(room: LivestreamRoom) {
        val currentUser = sessionManager.currentUser.value
        val userName = if (currentUser != null) "${currentUser.firstName} ${currentUser.lastName}" else "Support Agent"

        viewModelScope.launch {
            // Join in backend
            try {
                // A failed backend join is only logged. Local media, state and observers below are
                // still set up, so the screen enters the room regardless.
                livestreamApi.joinRoom(room.id, userName, true)
            } catch (e: Exception) {
                Log.w("SupportRoomsVM", "Auto-join room API: ${e.message}")
            }

            // Start local media: audio always, video for MEETING rooms
            val isVideo = room.type.equals("MEETING", ignoreCase = true)
            // The type comparison ignores case, so "meeting" or "Meeting" both start video, while
            // "AUDIO" or "BROADCAST" start audio only.
            webRtcManager.startLocalMedia(isVideo)

            // Set up the peer connection and create an offer
            val iceServers = listOf(
                PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer(),
                PeerConnection.IceServer.builder("stun:stun1.l.google.com:19302").createIceServer(),
                PeerConnection.IceServer.builder("turn:203.0.113.10:3478?transport=udp").setUsername("TURN_USERNAME").setPassword("TURN_PASSWORD").createIceServer(),
                PeerConnection.IceServer.builder("turn:203.0.113.10:3478?transport=tcp").setUsername("TURN_USERNAME").setPassword("TURN_PASSWORD").createIceServer(),
                PeerConnection.IceServer.builder("turn:media.example:3478?transport=udp").setUsername("TURN_USERNAME").setPassword("TURN_PASSWORD").createIceServer(),
                PeerConnection.IceServer.builder("turn:media.example:3478?transport=tcp").setUsername("TURN_USERNAME").setPassword("TURN_PASSWORD").createIceServer()
            )
            webRtcManager.createPeerConnection(iceServers, object : PeerConnection.Observer {
                override fun onSignalingChange(state: PeerConnection.SignalingState?) {}
                override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {}
                override fun onIceConnectionReceivingChange(receiving: Boolean) {}
                override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {}
                override fun onIceCandidate(candidate: org.webrtc.IceCandidate?) {}
                override fun onIceCandidatesRemoved(candidates: Array<out org.webrtc.IceCandidate>?) {}
                override fun onAddStream(stream: org.webrtc.MediaStream?) {}
                override fun onRemoveStream(stream: org.webrtc.MediaStream?) {}
                override fun onDataChannel(channel: org.webrtc.DataChannel?) {}
                override fun onRenegotiationNeeded() {}
                override fun onAddTrack(receiver: org.webrtc.RtpReceiver?, streams: Array<out org.webrtc.MediaStream>?) {}
            })
            webRtcManager.createOffer(object : SdpObserver {
                override fun onCreateSuccess(description: org.webrtc.SessionDescription?) {}
                override fun onSetSuccess() {}
                override fun onCreateFailure(error: String?) {}
                override fun onSetFailure(error: String?) {}
            })

            // The participant list starts with the agent's own entry and stays that way until a
            // poll returns a non-empty list.
            _uiState.value = _uiState.value.copy(
                activeRoom = room,
                participants = listOf(
                    LiveRoomParticipant(
                        id = 1L,
                        roomId = room.id,
                        userId = currentUser?.id ?: 1L,
                        userName = "$userName (Agent)",
                        role = "HOST",
                        isMuted = false
                    )
                ),
                chatMessages = listOf(
                    LiveComment(
                        id = "welcome",
                        roomId = room.id,
                        userId = 0L,
                        content = "Connected to Support Room. You can speak with customers and pin products.",
                        userName = "Support System",
                        timestamp = System.currentTimeMillis(),
                        isSystem = true
                    )
                )
            )

            // Start polling participants
            startParticipantsObserver(room.id)
            // Start observing room chat comments
            startChatObserver(room.id)
        }
    }

    /**
     * Cancelling first keeps one loop per view model, so joining a second room stops polling the
     * first.
     */
    private fun startParticipantsObserver(roomId: Long) {
        participantsPollingJob?.cancel()
        participantsPollingJob = viewModelScope.launch {
            while (true) {
                // The delay comes before the first request, so for about five seconds after
                // joining only the seeded agent entry is shown. The loop ends only when the job is
                // cancelled or viewModelScope closes.
                delay(5000L) // Poll every 5 sec
                try {
                    val res = livestreamApi.getParticipants(roomId)
                    // Empty or failed responses leave the current list in place, so the seeded
                    // entry is never cleared by polling.
                    if (res.isSuccessful && res.body() != null && res.body()!!.isNotEmpty()) {
                        _uiState.value = _uiState.value.copy(participants = res.body()!!)
                    }
                } catch (e: Exception) {
                    // ignore poll errors
                }
            }
        }
    }

    /**
     * Collects comments from the shared realtime flow for as long as the job lives. Each match is
     * appended, so the list grows in arrival order after the welcome message.
     */
    private fun startChatObserver(roomId: Long) {
        chatJob?.cancel()
        chatJob = viewModelScope.launch {
            realtimeManager.commentAddedFlow.collect { comment ->
                // Parse our comment object
                val targetRoomId = comment.optLong("roomId")
                // A comment is taken when its roomId equals the joined room or is 0. A comment
                // carrying 0 is therefore shown in whichever room is open.
                if (targetRoomId == roomId || targetRoomId == 0L) {
                    // The stored roomId is always the joined room, not the incoming value. Missing
                    // id, userId, userName or timestamp fields fall back to the defaults given
                    // here.
                    val newComment = LiveComment(
                        id = comment.optString("id", System.currentTimeMillis().toString()),
                        roomId = roomId,
                        userId = comment.optLong("userId", 101L),
                        userName = comment.optString("userName", "Customer"),
                        content = comment.optString("content", ""),
                        timestamp = comment.optLong("timestamp", System.currentTimeMillis())
                    )
                    _uiState.value = _uiState.value.copy(
                        chatMessages = _uiState.value.chatMessages + newComment
                    )
                }
            }
        }
    }

    /**
     * Blank input or no active room returns early. Otherwise the trimmed text is appended to the
     * local chat list; this method makes no network call.
     */
    fun sendInRoomMessage(content: String) {
        if (content.isBlank()) return
        val activeRoom = _uiState.value.activeRoom ?: return
        val currentUser = sessionManager.currentUser.value
        val userName = if (currentUser != null) "${currentUser.firstName} ${currentUser.lastName}" else "Support Agent"

        // The id is the current time in milliseconds, so two messages sent within the same
        // millisecond share an id.
        val newMessage = LiveComment(
            id = System.currentTimeMillis().toString(),
            roomId = activeRoom.id,
            userId = currentUser?.id ?: 1L,
            userName = "$userName (Agent)",
            content = content.trim(),
            timestamp = System.currentTimeMillis(),
            isSystem = true
        )

        _uiState.value = _uiState.value.copy(
            chatMessages = _uiState.value.chatMessages + newMessage
        )
    }

    /**
     * The new mute value is the inverse of the participant object passed in, not of the copy held
     * in state.
     */
    fun toggleMuteParticipant(participant: LiveRoomParticipant) {
        val activeRoom = _uiState.value.activeRoom ?: return
        val targetMute = !participant.isMuted
        viewModelScope.launch {
            try {
                // Failure is only logged and the local update below still runs. The screen may
                // therefore show a participant as muted even when the server call threw.
                livestreamApi.toggleMute(activeRoom.id, participant.userId, targetMute)
            } catch (e: Exception) {
                Log.w("SupportRoomsVM", "Toggle mute participant: ${e.message}")
            }
            // Update local state
            val updatedList = _uiState.value.participants.map {
                // Matching is by participant id; every other entry is kept unchanged.
                if (it.id == participant.id) it.copy(isMuted = targetMute) else it
            }
            _uiState.value = _uiState.value.copy(participants = updatedList)
        }
    }

    /**
     * Requires an active room. As with muting, a failed server pin is only logged and the product
     * is still pinned locally.
     */
    fun pinProduct(product: ProductResponse) {
        val activeRoom = _uiState.value.activeRoom ?: return
        viewModelScope.launch {
            try {
                livestreamApi.pinProduct(activeRoom.id, product.id)
            } catch (e: Exception) {
                Log.w("SupportRoomsVM", "Pin product in support room: ${e.message}")
            }
            // The sku is synthesized from the product id, for example id 42 gives "SKU-42".
            val pinned = PinnedProduct(
                id = product.id,
                name = product.name,
                price = product.price,
                imageUrl = product.primaryImageUrl,
                stockQuantity = product.quantity,
                sku = "SKU-${product.id}"
            )
            // One state update pins the product, appends a system chat line naming it with its
            // price after a dollar sign (price 25.0 shows as "$25.0"), and closes the catalog.
            _uiState.value = _uiState.value.copy(
                pinnedProduct = pinned,
                chatMessages = _uiState.value.chatMessages + LiveComment(
                    id = "pin_${System.currentTimeMillis()}",
                    roomId = activeRoom.id,
                    userId = 0L,
                    content = "\uD83C\uDFF7\uFE0F Recommended Product: ${product.name} ($${product.price})",
                    userName = "Support System",
                    timestamp = System.currentTimeMillis(),
                    isSystem = true
                ),
                isCatalogOpen = false
            )
        }
    }

    /**
     * Local only; no server call is made to unpin.
     */
    fun unpinProduct() {
        _uiState.value = _uiState.value.copy(pinnedProduct = null)
    }

    /**
     * With no argument the flag flips. Passing true or false sets it directly, so
     * toggleCatalog(false) on a closed catalog keeps it closed.
     */
    fun toggleCatalog(isOpen: Boolean? = null) {
        _uiState.value = _uiState.value.copy(
            isCatalogOpen = isOpen ?: !_uiState.value.isCatalogOpen
        )
    }

    fun toggleMic() {
        // muted is the new flag, so audio is enabled with its inverse: unmuted then toggled
        // gives isMicMuted true and audio off.
        val muted = !_uiState.value.isMicMuted
        webRtcManager.setAudioEnabled(!muted)
        _uiState.value = _uiState.value.copy(isMicMuted = muted)
    }

    /**
     * Mirrors toggleMic: the stored flag is the new muted value, and the track is enabled with its
     * inverse.
     */
    fun toggleVideo() {
        val videoMuted = !_uiState.value.isVideoMuted
        webRtcManager.setVideoEnabled(!videoMuted)
        _uiState.value = _uiState.value.copy(isVideoMuted = videoMuted)
    }

    /**
     * The front-camera flag flips on every call, without checking the result of the switch.
     */
    fun switchCamera() {
        webRtcManager.switchCamera()
        _uiState.value = _uiState.value.copy(isFrontCamera = !_uiState.value.isFrontCamera)
    }

    /**
     * The room is read before cleanup clears activeRoom, so the leave request still has its id.
     * Cleanup runs at once without waiting for that request.
     */
    fun leaveRoom() {
        val room = _uiState.value.activeRoom
        if (room != null) {
            viewModelScope.launch {
                try {
                    livestreamApi.leaveRoom(room.id)
                } catch (e: Exception) {
                    Log.w("SupportRoomsVM", "Leave room: ${e.message}")
                }
            }
        }
        cleanupActiveRoom()
    }

    /**
     * Works on any room id. Local cleanup happens only when the closed room is the active one, and
     * the room list is reloaded either way, after the close call returns or fails.
     */
    fun closeRoom(roomId: Long) {
        viewModelScope.launch {
            try {
                livestreamApi.closeRoom(roomId)
            } catch (e: Exception) {
                Log.w("SupportRoomsVM", "Close room: ${e.message}")
            }
            if (_uiState.value.activeRoom?.id == roomId) {
                cleanupActiveRoom()
            }
            loadSupportRooms()
        }
    }

    /**
     * Resets only room-bound fields. Mic, video, camera and catalog flags keep their values for
     * the next join.
     */
    private fun cleanupActiveRoom() {
        participantsPollingJob?.cancel()
        chatJob?.cancel()
        webRtcManager.stopLocalMedia()
        _uiState.value = _uiState.value.copy(
            activeRoom = null,
            participants = emptyList(),
            pinnedProduct = null,
            chatMessages = emptyList()
        )
    }

    /**
     * Cleanup runs first so polling, chat and local media stop before the manager is released.
     */
    override fun onCleared() {
        super.onCleared()
        cleanupActiveRoom()
        // The one manager serves every join, so it is released only here.
        webRtcManager.release()
    }
}
