/*
 * Runs the support inbox screen. It loads chat sessions over HTTP and keeps one chat open at a
 * time, with that chat's STOMP channel subscribed. It also places and answers one-to-one voice or
 * video calls with customers over WebRTC. All screen data lives in one immutable state object held
 * in a StateFlow, and every change replaces it with a modified copy. Collectors started in init
 * pass pushed sessions, messages and signals through helper classes that receive this instance and
 * can reach its internal members. handleSignal acts as the call state machine, and every way out
 * of a call passes through cleanupCall.
 */
package com.peldatix.admin.presentation.support

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldatix.admin.core.network.WebRTCManager
import com.peldatix.admin.core.network.WebSocketManager
import com.peldatix.admin.core.storage.SessionManager
import com.peldatix.admin.data.remote.SupportApi
import com.peldatix.admin.domain.model.ChatMessage
import com.peldatix.admin.domain.model.ChatSession
import com.peldatix.admin.domain.model.ChatSignal
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import org.webrtc.SurfaceViewRenderer

/**
 * Built by Hilt. The injected context is the application context, so it outlives any screen and
 * can back the WebRTC manager for the whole life of this view model.
 */
@HiltViewModel
class SupportInboxViewModel @Inject constructor(
    internal val supportApi: SupportApi,
    internal val webSocketManager: WebSocketManager,
    private val sessionManager: SessionManager,
    private val notificationHelper: com.peldatix.admin.core.notification.NotificationHelper,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Created here rather than injected, so each view model owns exactly one manager. onCleared
     * releases it, and nothing may use it after that.
     */
    val webRtcManager = WebRTCManager(context)

    /**
     * Internal so the helper collectors and actions can write to it. Coroutines in viewModelScope
     * run on the main dispatcher, so each read-copy-write of the state finishes before another
     * starts, except across a suspension point.
     */
    internal val _uiState = MutableStateFlow(SupportInboxUiState())
    val uiState: StateFlow<SupportInboxUiState> = _uiState.asStateFlow()

    /**
     * Holds the four websocket collector jobs so observeWebSocketFlows can cancel them before
     * relaunching and onCleared can stop them.
     */
    private var stompJobs = mutableListOf<Job>()
    /**
     * The pending reset of the typing indicator. Each TYPING signal cancels and replaces it, so
     * only the newest signal's 2.5 s window counts.
     */
    private var typingJob: Job? = null
    /**
     * The one-second call duration ticker. startCallTimer replaces it, and cleanupCall and
     * onCleared cancel it.
     */
    private var callTimerJob: Job? = null

    /**
     * The 45 s auto-decline for a ringing call. Every accept, reject, end, offer and
     * accepted-signal path cancels it first.
     */
    private var ringingTimeoutJob: Job? = null

    /**
     * Passed to every peer connection this view model creates. The STUN entries let both ends find
     * a direct path, and the TURN entries, each over UDP and TCP on two hosts, relay media when no
     * direct path works.
     */
    private val iceServers = listOf(
        // Public STUN servers (direct P2P discovery)
        PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer(),
        PeerConnection.IceServer.builder("stun:stun1.l.google.com:19302").createIceServer(),

        // TURN relay server — UDP
        PeerConnection.IceServer.builder("turn:203.0.113.10:3478?transport=udp")
            .setUsername("TURN_USERNAME")
            .setPassword("TURN_PASSWORD")
            .createIceServer(),

        // TURN relay server — TCP
        PeerConnection.IceServer.builder("turn:203.0.113.10:3478?transport=tcp")
            .setUsername("TURN_USERNAME")
            .setPassword("TURN_PASSWORD")
            .createIceServer(),

        // Domain-based TURN entries
        PeerConnection.IceServer.builder("turn:relay.example:3478?transport=udp")
            .setUsername("TURN_USERNAME")
            .setPassword("TURN_PASSWORD")
            .createIceServer(),

        PeerConnection.IceServer.builder("turn:relay.example:3478?transport=tcp")
            .setUsername("TURN_USERNAME")
            .setPassword("TURN_PASSWORD")
            .createIceServer()
    )


    /**
     * loadSessions only launches a coroutine and returns, so the socket connects and the
     * collectors start before the session list arrives.
     */
    init {
        loadSessions()
        webSocketManager.connect()
        observeWebSocketFlows()
    }

    /**
     * Sets isLoading and clears any earlier error first, then replaces the whole session list.
     * Every failure path ends with an empty list and isLoading false.
     */
    fun loadSessions() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                val response = supportApi.getChatSessions()
                // Success needs both an HTTP 2xx status and a body whose success flag is true. A
                // missing body counts as a failure.
                if (response.isSuccessful && response.body()?.success == true) {
                    // A successful response with null data yields an empty list, not an error.
                    val sessions = response.body()?.data ?: emptyList()
                    // Sessions needing admin review come first, then the most recently active.
                    val sorted = sessions.sortedWith(
                        LoadSessionsRecencyComparator(LoadSessionsReviewComparator())
                    )
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        sessions = sorted
                    )
                } else {
                    // The error prefers the server's message. Without one it shows the status
                    // code, so a 503 with no body gives "Failed loading support sessions (503)".
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        sessions = emptyList(),
                        error = response.body()?.message ?: "Failed loading support sessions (${response.code()})"
                    )
                }
            } catch (e: Exception) {
                Log.e("SupportViewModel", "Error fetching sessions", e)
                // localizedMessage can be null, so an exception can leave error null while the
                // list is empty.
                _uiState.value = _uiState.value.copy(isLoading = false, sessions = emptyList(), error = e.localizedMessage)
            }
        }
    }

    /**
     * The previous chat is unsubscribed before the new one is subscribed, so re-selecting the same
     * chat unsubscribes and then subscribes it again. Messages are emptied so the old chat's
     * history never shows while the new history loads. Unlike clearSelection, this also clears the
     * incoming-message banner.
     */
    fun selectSession(session: ChatSession) {
        // Unsubscribe from previous session channel
        _uiState.value.selectedSession?.let { prev ->
            webSocketManager.unsubscribeFromChatSession(prev.id)
        }

        _uiState.value = _uiState.value.copy(
            selectedSession = session,
            messages = emptyList(),
            isCustomerTyping = false,
            latestIncomingMessageBanner = null
        )

        // Subscribe to this session's STOMP channel
        webSocketManager.subscribeToChatSession(session.id)

        // Load chat history
        loadMessages(session.id)

        // Mark as read
        markSessionAsRead(session.id)
    }

    /**
     * Uses the listed session when its id is present. Otherwise it opens a placeholder with
     * customerId 0, status OPEN and the given name or "VIP Customer". loadSessions only replaces
     * the list, not the selection, so the placeholder stays selected after the refresh. Messages
     * sent from it carry receiverId 0 until the chat is selected again from the list.
     */
    fun openSessionById(sessionId: Long, customerName: String? = null) {
        viewModelScope.launch {
            val existingSession = _uiState.value.sessions.find { it.id == sessionId }
            if (existingSession != null) {
                selectSession(existingSession)
            } else {
                // Temporary session placeholder while list refreshes
                val placeholder = ChatSession(
                    id = sessionId,
                    customerId = 0L,
                    customerName = customerName ?: "VIP Customer",
                    status = "OPEN"
                )
                selectSession(placeholder)
                // Refresh list in background
                loadSessions()
            }
        }
    }

    fun dismissMessageBanner() {
        _uiState.value = _uiState.value.copy(latestIncomingMessageBanner = null)
    }

    /**
     * Leaves latestIncomingMessageBanner as it is. Any call running on this chat keeps its call
     * session id in the state.
     */
    fun clearSelection() {
        _uiState.value.selectedSession?.let { prev ->
            webSocketManager.unsubscribeFromChatSession(prev.id)
        }
        _uiState.value = _uiState.value.copy(
            selectedSession = null,
            messages = emptyList(),
            isCustomerTyping = false
        )
    }

    /**
     * Same as clearSelection.
     */
    fun clearSelectedSession() {
        clearSelection()
    }

    fun attachRemoteRenderer(view: SurfaceViewRenderer) {
        webRtcManager.initRemoteSurfaceView(view)
    }

    fun attachLocalRenderer(view: SurfaceViewRenderer) {
        webRtcManager.initLocalSurfaceView(view)
    }

    /**
     * Replaces the message list wholesale, so any optimistic message added before the response
     * arrives is dropped. A failure or exception empties the list without setting an error.
     */
    private fun loadMessages(sessionId: Long) {
        viewModelScope.launch {
            try {
                val response = supportApi.getChatMessages(sessionId)
                if (response.isSuccessful && response.body()?.success == true) {
                    val msgs = response.body()?.data ?: emptyList()
                    _uiState.value = _uiState.value.copy(messages = msgs)
                } else {
                    _uiState.value = _uiState.value.copy(messages = emptyList())
                }
            } catch (e: Exception) {
                Log.e("SupportViewModel", "Error loading messages for session $sessionId", e)
                _uiState.value = _uiState.value.copy(messages = emptyList())
            }
        }
    }

    /**
     * Does nothing without a logged-in user, and a failed response or exception changes no state.
     * Only a session returned in the body is applied.
     */
    fun assignSession(sessionId: Long) {
        val admin = sessionManager.currentUser.value ?: return
        viewModelScope.launch {
            try {
                val response = supportApi.assignChatSession(sessionId, admin.id)
                if (response.isSuccessful && response.body()?.success == true) {
                    val updated = response.body()?.data
                    if (updated != null) {
                        // The returned session updates its list entry and, while it is still the open
                        // chat, the selection, so both show the new assignee.
                        _uiState.value = _uiState.value.copy(
                            selectedSession = _uiState.value.selectedSession?.let { if (it.id == updated.id) updated else it },
                            sessions = _uiState.value.sessions.map { 
                                if (it.id == updated.id) updated else it 
                            }
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e("SupportViewModel", "Failed assigning session $sessionId", e)
            }
        }
    }

    /**
     * The local unread count is zeroed whenever the call returns without throwing. The response
     * status is not checked.
     */
    internal fun markSessionAsRead(sessionId: Long) {
        viewModelScope.launch {
            try {
                supportApi.markSessionAsRead(sessionId)
                _uiState.value = _uiState.value.copy(
                    sessions = _uiState.value.sessions.map { session ->
                        if (session.id == sessionId) {
                            session.copy(unreadCount = 0)
                        } else {
                            session
                        }
                    }
                )
            } catch (e: Exception) {
                Log.e("SupportViewModel", "Failed marking session as read", e)
            }
        }
    }

    /**
     * The default target is read when the call is made, and callers such as the upload paths pass
     * an explicit session instead. Without a logged-in user the sender id falls back to 1 and the
     * name to "Support Admin".
     */
    fun sendMessage(content: String, target: ChatSession? = _uiState.value.selectedSession) {
        val session = target ?: return
        val admin = sessionManager.currentUser.value
        val senderId = admin?.id ?: 1L

        val customerId = session.customerId
        // An unassigned chat is assigned to the current admin in its own coroutine, and the send
        // below does not wait for that assignment.
        if (session.adminId == null) {
            assignSession(session.id)
        }

        // The temporary id and the timestamp come from two separate clock reads, so they can
        // differ by a millisecond. Two sends in the same millisecond get the same temporary id.
        val tempMsg = ChatMessage(
            id = System.currentTimeMillis(),
            sessionId = session.id,
            senderId = senderId,
            senderType = "support",
            receiverId = customerId,
            content = content,
            message = content,
            senderName = admin?.firstName ?: "Support Admin",
            timestamp = System.currentTimeMillis(),
            status = "sending"
        )

        // The optimistic entry is listed only while its own chat is the open one.
        if (session.id == _uiState.value.selectedSession?.id) {
            _uiState.value = _uiState.value.copy(
                messages = _uiState.value.messages + tempMsg
            )
        }

        viewModelScope.launch {
            // SendMessageAction is invoked as a function, with the session, sender, text, this
            // view model and the optimistic message.
            SendMessageAction(session, senderId, content, this@SupportInboxViewModel, tempMsg)()
        }
    }

    /**
     * The chat is captured when the upload starts and the call returns at once if no chat is open.
     * An uploaded URL such as "media/a.jpg" becomes the message "[IMAGE:media/a.jpg]".
     */
    fun uploadAndSendImage(file: File) {
        val session = _uiState.value.selectedSession ?: return
        viewModelScope.launch {
            // isUploadingMedia is reset in finally, so it clears on success, on a failed response
            // and on an exception. A failed response sends no message.
            _uiState.value = _uiState.value.copy(isUploadingMedia = true)
            try {
                val requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
                // The server receives the bytes in the form field "file" under the file's own
                // name.
                val multipart = MultipartBody.Part.createFormData("file", file.name, requestBody)
                val resp = supportApi.uploadChatMedia(multipart)
                if (resp.isSuccessful && resp.body()?.data != null) {
                    val fileUrl = resp.body()!!.data!!
                    val messageContent = "[IMAGE:$fileUrl]"
                    // Sent to the chat the upload started in, even if another chat was opened
                    // during the upload; nothing is sent if no chat is open any more.
                    if (_uiState.value.selectedSession != null) sendMessage(messageContent, session)
                }
            } catch (e: Exception) {
                Log.e("SupportViewModel", "Failed uploading image", e)
            } finally {
                _uiState.value = _uiState.value.copy(isUploadingMedia = false)
            }
        }
    }

    fun uploadAndSendAudio(file: File) {
        val session = _uiState.value.selectedSession ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isUploadingMedia = true)
            try {
                val requestBody = file.asRequestBody("audio/*".toMediaTypeOrNull())
                val multipart = MultipartBody.Part.createFormData("file", file.name, requestBody)
                val resp = supportApi.uploadChatMedia(multipart)
                if (resp.isSuccessful && resp.body()?.data != null) {
                    val fileUrl = resp.body()!!.data!!
                    val messageContent = "[AUDIO:$fileUrl]"
                    if (_uiState.value.selectedSession != null) sendMessage(messageContent, session)
                }
            } catch (e: Exception) {
                Log.e("SupportViewModel", "Failed uploading voice audio", e)
            } finally {
                _uiState.value = _uiState.value.copy(isUploadingMedia = false)
            }
        }
    }

    /**
     * Goes to the chat open at the time of the call, so nothing is sent with no chat open. The
     * code "wave" becomes "[STICKER:wave]".
     */
    fun sendSticker(stickerCode: String) {
        val messageContent = "[STICKER:$stickerCode]"
        sendMessage(messageContent)
    }

    /**
     * Needs both an open chat and a logged-in user. Each call launches one send, and no throttling
     * happens here.
     */
    fun emitTypingSignal() {
        val session = _uiState.value.selectedSession ?: return
        val admin = sessionManager.currentUser.value ?: return
        viewModelScope.launch {
            TypingSignalSender(session, admin, this@SupportInboxViewModel).send()
        }
    }

    /**
     * Cancelling and clearing first means a second call never leaves duplicate collectors. New
     * sessions use collectLatest, so a newer push cancels a list update still in progress. The
     * other three collect in order through collector objects.
     */
    private fun observeWebSocketFlows() {
        // Cancel earlier jobs
        stompJobs.forEach { it.cancel() }
        stompJobs.clear()

        // 1. Listen for new sessions creations
        stompJobs.add(viewModelScope.launch {
            // A pushed session replaces its listed entry or is prepended, then the list is sorted.
            webSocketManager.newSessionsFlow.collectLatest { newSession ->
                SessionListUpdater(this@SupportInboxViewModel).update(newSession)
            }
        })

        // 2. Listen for incoming activity/messages streams
        stompJobs.add(viewModelScope.launch {
            webSocketManager.messagesFlow.collect(ChatMessageCollector(this@SupportInboxViewModel))
        })

        // Signals not tied to the open chat's channel arrive here. Per-chat signals arrive in the
        // next collector, and both reach handleSignal through their collector classes.
        stompJobs.add(viewModelScope.launch {
            webSocketManager.globalSignalsFlow.collect(GlobalSignalCollector(this@SupportInboxViewModel))
        })

        // 3. Listen for specific STOMP signal messages (TYPING / RTC OFFER)
        stompJobs.add(viewModelScope.launch {
            webSocketManager.signalsFlow.collect(SessionSignalCollector(this@SupportInboxViewModel))
        })
    }

    /**
     * Routes one signal by its type. The session it is matched against is the call's session when
     * a call session id is set, otherwise the open chat.
     */
    internal fun handleSignal(signal: ChatSignal) {
        val state = _uiState.value
        val activeSessionId = state.activeCallSessionId ?: state.selectedSession?.id
        
        // If we know a session ID, ignore call signals from other sessions
        if ((state.isCallActive || state.isOutgoingCall) && activeSessionId != null && signal.sessionId != activeSessionId) {
            return
        }

        when (signal.type) {
            "TYPING" -> {
                val selected = state.selectedSession
                // Any sender id not starting with "admin" counts as the customer, so "customer_5"
                // and "support_2" both show the indicator and "admin_1" does not.
                if (selected != null && signal.sessionId == selected.id &&
                    (signal.senderId.startsWith("customer") || !signal.senderId.startsWith("admin"))
                ) {
                    _uiState.value = state.copy(isCustomerTyping = true)
                    typingJob?.cancel()
                    typingJob = viewModelScope.launch {
                        // The indicator clears 2500 ms after the last typing signal for the open
                        // chat.
                        delay(2500)
                        _uiState.value = _uiState.value.copy(isCustomerTyping = false)
                    }
                }
            }

            "STAFF_CALL_REQUEST", "CALL_OFFER", "CALL_REQUEST" -> {
                // Strict isolation: ignore if any call is active on this device (global or internal)
                if (_uiState.value.isCallActive || _uiState.value.isOutgoingCall || _uiState.value.isIncomingCall || com.peldatix.admin.core.notification.NotificationHelper.isCallActiveOnDevice()) {
                    return
                }

                val currentUser = sessionManager.currentUser.value
                // With no logged-in user the local id is empty text, so a targeted call only
                // matches a recipient that trims down to nothing.
                val localStaffId = if (currentUser != null) currentUser.id.toString() else ""

                if (!signal.recipientId.isNullOrBlank()) {
                    // "staff_12" becomes "12", which matches a logged-in user with id 12. replace
                    // removes every "staff_" in the text, not just a leading one.
                    val recipient = if (signal.recipientId.contains("staff_")) {
                        signal.recipientId.replace("staff_", "").trim()
                    } else {
                        signal.recipientId.trim()
                    }

                    if (recipient != localStaffId) {
                        // Not for us - ignore if routed to another support agent
                        android.util.Log.d("SupportInboxVM", "Call targeted to staff $recipient; ignoring on current staff $localStaffId")
                        return
                    }
                } else {
                    // Only process broadcasts if they come from the customer
                    val isSupportBroadcast = signal.senderId.startsWith("admin") ||
                                            signal.senderId.startsWith("support") ||
                                            signal.senderName == "Support Agent"
                    if (isSupportBroadcast) return
                }

                // The type comes from the signal field, then from the payload. Anything other than
                // "audio", including a missing value, rings as video.
                val callType = signal.callType ?: (signal.payload?.get("callType") as? String)
                val isVideo = callType != "audio"
                _uiState.value = _uiState.value.copy(
                    isIncomingCall = true,
                    activeCallSignal = signal,
                    activeCallSessionId = signal.sessionId,
                    callingCustomerName = signal.senderName.takeIf { it.isNotBlank() } ?: "Customer",
                    isVideoCall = isVideo
                )

                ringingTimeoutJob?.cancel()
                // Rings for 45 s (45_000 ms). If the call is still unanswered after that, it is
                // declined and CALL_REJECTED is sent, the same as a manual reject, unless
                // SupportCallService (or a decision elsewhere) already took the call alert down.
                ringingTimeoutJob = viewModelScope.launch {
                    delay(45_000)
                    if (_uiState.value.isIncomingCall) {
                        if (notificationHelper.cancelCallAlert()) rejectCall() else cleanupCall()
                    }
                }
            }

            "CALL_ACCEPTED" -> {
                if (activeSessionId == null || signal.sessionId != activeSessionId) {
                    // Dismiss a ringing incoming call for this session
                    if (state.isIncomingCall) {
                        if (state.activeCallSessionId != signal.sessionId) return
                        _uiState.value = _uiState.value.copy(
                            isIncomingCall = false,
                            activeCallSignal = null,
                            activeCallSessionId = null
                        )
                    }
                    return
                }
                ringingTimeoutJob?.cancel()
                // Only the calling side acts on acceptance. It switches the outgoing call to
                // active, starts the timer and creates the offer that the customer answers.
                if (state.isOutgoingCall) {
                    _uiState.value = _uiState.value.copy(isCallActive = true, isOutgoingCall = false)
                    startCallTimer()
                    createWebRtcOffer(signal.sessionId)
                }
            }

            "CALL_ANSWER", "ANSWER" -> {
                // The answer is applied when the signal matches the call session, or the open chat
                // when no call session is set.
                if (activeSessionId == null || signal.sessionId != activeSessionId) {
                    if (_uiState.value.activeCallSessionId != signal.sessionId) return
                }

                // The SDP is read from "sdp" and then from "description". A blank or missing
                // answer is ignored, and the call state is left unchanged.
                val answer = (signal.payload?.get("sdp") as? String)
                    ?: (signal.payload?.get("description") as? String)
                    ?: ""
                if (answer.isNotBlank()) {
                    val sessionDescription = SessionDescription(SessionDescription.Type.ANSWER, answer)
                    webRtcManager.setRemoteDescription(sessionDescription)
                }
            }

            "CALL_REJECT", "CALL_END", "END_CALL", "CALL_REJECTED", "CALL_DECLINED", "CANCEL" -> {
                // Unlike endCall and rejectCall, this path sends nothing back. The peer already
                // ended the call, so only local state and media are cleaned up.
                if (activeSessionId == null || signal.sessionId != activeSessionId) {
                    // Try to see if we were in an active call for this session
                    if (_uiState.value.activeCallSessionId != signal.sessionId) return
                }
                ringingTimeoutJob?.cancel()
                cleanupCall()
            }

            "OFFER" -> {
                if (activeSessionId == null || signal.sessionId != activeSessionId) {
                    if (state.activeCallSessionId != signal.sessionId) return
                }
                ringingTimeoutJob?.cancel()
                // The call counts as active and the timer starts even when the offer carries no
                // SDP. In that case no answer is created.
                _uiState.value = _uiState.value.copy(isCallActive = true, isIncomingCall = false)
                startCallTimer()

                val sdpValue = (signal.payload?.get("sdp") as? String)
                    ?: (signal.payload?.get("description") as? String)
                    ?: ""
                if (sdpValue.isNotBlank()) {
                    handleWebRtcOffer(signal.sessionId, sdpValue)
                }
            }

            "CANDIDATE", "ICE_CANDIDATE" -> {
                if (activeSessionId == null || signal.sessionId != activeSessionId) {
                    if (_uiState.value.activeCallSessionId != signal.sessionId) return
                }

                // All three fields are required. JSON numbers may parse as Double, so
                // sdpMLineIndex is read as any Number and converted, for example 0.0 to 0.
                val candidate = signal.payload?.get("candidate") as? String
                val sdpMid = signal.payload?.get("sdpMid") as? String
                val sdpMLineIndex = (signal.payload?.get("sdpMLineIndex") as? Number)?.toInt()
                if (candidate != null && sdpMid != null && sdpMLineIndex != null) {
                    val iceCandidate = IceCandidate(sdpMid, sdpMLineIndex, candidate)
                    webRtcManager.addIceCandidate(iceCandidate)
                }
            }

            "MESSAGE_READ" -> {
                // Every support-sent message in the open list becomes "read" when the signal is for
                // the open chat.
                if (signal.sessionId != state.selectedSession?.id) return
                _uiState.value = state.copy(
                    messages = state.messages.map { msg ->
                        if (msg.senderType == "support" && msg.status != "read") {
                            msg.copy(status = "read")
                        } else {
                            msg
                        }
                    }
                )
            }

            "MESSAGE_DELIVERED" -> {
                // A missing messageId becomes empty text, which matches no message, so nothing
                // changes. Unlike MESSAGE_READ, this does not check the open chat and matches by
                // id alone.
                val messageId = signal.payload?.get("messageId") as? String ?: ""
                _uiState.value = state.copy(
                    messages = state.messages.map { msg ->
                        // Gson reads a numeric id as a Double (42.0), so it is compared in its
                        // whole-number text form ("42").
                        val msgId = (msg.id as? Number)?.toLong()?.toString() ?: msg.id?.toString()
                        if (msgId == messageId) {
                            msg.copy(status = "delivered")
                        } else {
                            msg
                        }
                    }
                )
            }
        }
    }

    // ─── WebRTC Media Signaling ───────────────────────────────────────────────

    fun startCall(isVideo: Boolean) {
        // Refuses when no chat is open or a call is already active or outgoing. A ringing incoming
        // call is not checked here. Local media and the peer connection are set up before
        // CALL_REQUEST goes out, and the offer itself waits for CALL_ACCEPTED. The speakerphone
        // starts on for video calls only.
        val session = _uiState.value.selectedSession ?: return
        if (_uiState.value.isCallActive || _uiState.value.isOutgoingCall) return;

        _uiState.value = _uiState.value.copy(
            isCallActive = false,
            isIncomingCall = false,
            isOutgoingCall = true,
            isVideoCall = isVideo,
            isMuted = false,
            isVideoOff = false,
            isSpeakerphoneOn = isVideo,
            callDurationSeconds = 0,
            activeCallSignal = null,
            activeCallSessionId = session.id,
            callingCustomerName = session.customerName ?: "Customer"
        )

        // Retain WebSocket link specifically for WebRTC signals
        webSocketManager.subscribeToChatSession(session.id)

        // Open media locally immediately
        webRtcManager.startLocalMedia(isVideo, isVideo)
        setupPeerConnectionObserver(session.id)

        val callSignal = ChatSignal(
            type = "CALL_REQUEST",
            sessionId = session.id,
            senderId = "admin",
            senderName = "Support Agent",
            callType = if (isVideo) "video" else "audio"
        )
        viewModelScope.launch {
            webSocketManager.sendSignal(callSignal)
        }
    }

    /**
     * Works only while a ringing signal is held. The device-wide flag is raised and the alert
     * taken down before the state turns active, so other handlers ignore further rings.
     * CALL_ACCEPTED is sent after the peer connection exists. An offer carried inside the ringing
     * signal is handled last, once the connection is set up.
     */
    fun acceptCall() {
        val signal = _uiState.value.activeCallSignal ?: return
        val sessionId = signal.sessionId
        val isVideo = _uiState.value.isVideoCall
        
        ringingTimeoutJob?.cancel()
        com.peldatix.admin.core.notification.NotificationHelper.setCallActiveOnDevice(true)
        notificationHelper.stopRingtone()
        notificationHelper.cancelCallAlert()

        _uiState.value = _uiState.value.copy(
            isIncomingCall = false,
            isOutgoingCall = false,
            isCallActive = true,
            isMuted = false,
            isVideoOff = false,
            isSpeakerphoneOn = isVideo,
            callDurationSeconds = 0,
            activeCallSessionId = sessionId
        )
        
        webSocketManager.subscribeToChatSession(sessionId)
        startCallTimer()

        webRtcManager.startLocalMedia(isVideo, isVideo)
        setupPeerConnectionObserver(sessionId)

        val acceptSignal = ChatSignal(
            type = "CALL_ACCEPTED",
            sessionId = sessionId,
            senderId = "admin",
            senderName = "Support Agent",
            callType = if (isVideo) "video" else "audio"
        )
        viewModelScope.launch {
            webSocketManager.sendSignal(acceptSignal)
        }

        // If an offer was sent inside the ringing signal, process it immediately
        val inlineOffer = (signal.payload?.get("sdp") as? String)
            ?: (signal.payload?.get("description") as? String)
        if (!inlineOffer.isNullOrBlank()) {
            handleWebRtcOffer(sessionId, inlineOffer)
        }
    }

    /**
     * Follows the same steps as acceptCall, with the call details taken from the notification
     * instead of a held signal. activeCallSignal is null, so there is no inline offer. The
     * customer's later OFFER is accepted because activeCallSessionId already matches it.
     */
    fun acceptCallFromNotification(sessionId: Long, callerName: String, isVideo: Boolean) {
        ringingTimeoutJob?.cancel()
        com.peldatix.admin.core.notification.NotificationHelper.setCallActiveOnDevice(true)
        notificationHelper.stopRingtone()
        notificationHelper.cancelCallAlert()

        _uiState.value = _uiState.value.copy(
            isIncomingCall = false,
            isOutgoingCall = false,
            isCallActive = true,
            isMuted = false,
            isVideoOff = false,
            isSpeakerphoneOn = isVideo,
            callDurationSeconds = 0,
            activeCallSignal = null,
            activeCallSessionId = sessionId,
            callingCustomerName = callerName,
            isVideoCall = isVideo
        )
        
        webSocketManager.subscribeToChatSession(sessionId)
        startCallTimer()

        webRtcManager.startLocalMedia(isVideo, isVideo)
        setupPeerConnectionObserver(sessionId)

        val acceptSignal = ChatSignal(
            type = "CALL_ACCEPTED",
            sessionId = sessionId,
            senderId = "admin",
            senderName = "Support Agent",
            callType = if (isVideo) "video" else "audio"
        )
        viewModelScope.launch {
            webSocketManager.sendSignal(acceptSignal)
        }
    }


    /**
     * A new peer connection is created for each call with the shared ICE list. The observer gets
     * the session id and this view model.
     */
    private fun setupPeerConnectionObserver(sessionId: Long) {
        webRtcManager.createPeerConnection(iceServers, SupportPeerConnectionObserver(sessionId, this))
    }

    /** Caller creates a NEW offer and sends to customer (used when CALL_ACCEPTED received on caller side) */
    private fun createWebRtcOffer(sessionId: Long) {
        webRtcManager.createOffer(WebRtcOfferObserver(sessionId, this))
    }

    /** Callee receives the customer's offer and creates an answer back */
    private fun handleWebRtcOffer(sessionId: Long, sdpString: String) {
        val description = SessionDescription(SessionDescription.Type.OFFER, sdpString)
        webRtcManager.createAnswer(description, WebRtcAnswerObserver(sessionId, this))
    }

    /**
     * Prefers the ringing signal's session over activeCallSessionId. CALL_REJECTED goes out only
     * when a session is known, while cleanup always runs.
     */
    fun rejectCall() {
        ringingTimeoutJob?.cancel()
        com.peldatix.admin.core.notification.NotificationHelper.setCallActiveOnDevice(false)
        notificationHelper.stopRingtone()
        notificationHelper.cancelCallAlert()

        val sessionId = _uiState.value.activeCallSignal?.sessionId ?: _uiState.value.activeCallSessionId
        if (sessionId != null) {
            viewModelScope.launch {
                webSocketManager.sendSignal(
                    ChatSignal(
                        type = "CALL_REJECTED",
                        sessionId = sessionId,
                        senderId = "admin",
                        senderName = "Support Agent"
                    )
                )
            }
        }
        cleanupCall()
    }

    /**
     * Prefers activeCallSessionId over the ringing signal's session, sends END_CALL when one is
     * known, and always cleans up.
     */
    fun endCall() {
        ringingTimeoutJob?.cancel()
        com.peldatix.admin.core.notification.NotificationHelper.setCallActiveOnDevice(false)
        notificationHelper.stopRingtone()
        notificationHelper.cancelCallAlert()

        val sessionId = _uiState.value.activeCallSessionId ?: _uiState.value.activeCallSignal?.sessionId
        if (sessionId != null) {
            viewModelScope.launch {
                webSocketManager.sendSignal(
                    ChatSignal(
                        type = "END_CALL",
                        sessionId = sessionId,
                        senderId = "admin",
                        senderName = "Support Agent"
                    )
                )
            }
        }
        cleanupCall()
    }

    /**
     * Resets the call flags, duration and call session, and stops local media. Mute, video-off,
     * speakerphone, video type and caller name are left as they were. startCall and the accept
     * paths set those again. Calling it twice has the same result as calling it once.
     */
    private fun cleanupCall() {
        ringingTimeoutJob?.cancel()
        callTimerJob?.cancel()
        com.peldatix.admin.core.notification.NotificationHelper.setCallActiveOnDevice(false)
        notificationHelper.stopRingtone()
        notificationHelper.cancelCallAlert()

        webRtcManager.stopLocalMedia()
        _uiState.value = _uiState.value.copy(
            isIncomingCall = false,
            isOutgoingCall = false,
            isCallActive = false,
            callDurationSeconds = 0,
            activeCallSignal = null,
            activeCallSessionId = null
        )
    }

    /**
     * The count is local to each timer job, so every call starts again from 0. It counts finished
     * one-second delays, so after three ticks the state shows 3. It stops only when the job is
     * cancelled.
     */
    private fun startCallTimer() {
        callTimerJob?.cancel()
        callTimerJob = viewModelScope.launch {
            var duration = 0
            while (true) {
                delay(1000)
                duration++
                _uiState.value = _uiState.value.copy(callDurationSeconds = duration)
            }
        }
    }

    /**
     * With isMuted false the new value is true, and the audio track is disabled. The state changes
     * only after the manager call.
     */
    fun toggleMute() {
        val muted = !_uiState.value.isMuted
        webRtcManager.setAudioEnabled(!muted)
        _uiState.value = _uiState.value.copy(isMuted = muted)
    }

    /**
     * With isVideoOff false the new value is true, and the video track is disabled.
     */
    fun toggleVideo() {
        val videoOff = !_uiState.value.isVideoOff
        webRtcManager.setVideoEnabled(!videoOff)
        _uiState.value = _uiState.value.copy(isVideoOff = videoOff)
    }

    fun switchCamera() {
        webRtcManager.switchCamera()
    }

    /**
     * Flips the current state value and applies the new one to the audio output before storing it.
     */
    fun toggleSpeakerphone() {
        val speakerOn = !_uiState.value.isSpeakerphoneOn
        webRtcManager.setSpeakerphoneOn(speakerOn)
        _uiState.value = _uiState.value.copy(isSpeakerphoneOn = speakerOn)
    }

    /**
     * Releases the chat channel, stops collectors and timers, ends a call in progress (clearing the
     * device-wide flag and sending END_CALL), then releases the WebRTC resources. The manager is
     * not used after this point.
     */
    override fun onCleared() {
        super.onCleared()
        _uiState.value.selectedSession?.let { prev ->
            webSocketManager.unsubscribeFromChatSession(prev.id)
        }
        stompJobs.forEach { it.cancel() }
        typingJob?.cancel()
        callTimerJob?.cancel()
        // A call that is only ringing sends no END_CALL here. sendSignal is called directly
        // because viewModelScope is already cancelled by the time onCleared runs, so a launched
        // send would never run.
        if (_uiState.value.isCallActive || _uiState.value.isOutgoingCall) {
            com.peldatix.admin.core.notification.NotificationHelper.setCallActiveOnDevice(false)
            _uiState.value.activeCallSessionId?.let { sessionId ->
                webSocketManager.sendSignal(
                    ChatSignal(
                        type = "END_CALL",
                        sessionId = sessionId,
                        senderId = "admin",
                        senderName = "Support Agent"
                    )
                )
            }
        }
        webRtcManager.release()
    }
}
