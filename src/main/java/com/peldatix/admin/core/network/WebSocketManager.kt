package com.peldatix.admin.core.network

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldatix.admin.core.storage.SessionManager
import com.peldatix.admin.domain.model.ChatMessage
import com.peldatix.admin.domain.model.ChatSession
import com.peldatix.admin.domain.model.ChatSignal
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.net.URI
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ua.naiksoftware.stomp.Stomp
import ua.naiksoftware.stomp.StompClient
import ua.naiksoftware.stomp.dto.LifecycleEvent
import ua.naiksoftware.stomp.dto.StompHeader

/**
 * Single shared owner of the STOMP connection. Incoming frames arrive on Rx callbacks, are parsed
 * with Gson and pushed into the shared flows below. Outgoing frames go through the same client.
 */
@Singleton
class WebSocketManager @Inject constructor(
    private val sessionManager: SessionManager,
    private val gson: Gson
) {
    companion object {
        private const val TAG = "WebSocketManager"
    }

    // ── STOMP client ──
    private var stompClient: StompClient? = null
    private val compositeDisposable = CompositeDisposable()
    /**
     * Maps a topic path to its live subscription, so there is at most one subscription per path.
     * Each subscribe step removes the stored entry from the composite (which disposes it) before
     * replacing it, which keeps repeated calls from delivering every frame twice. The methods that
     * touch it are synchronized, as the currentUser collector and the OPENED handler call them from
     * different threads.
     */
    private val activeTopicDisposables = mutableMapOf<String, Disposable>()

    // ── Coroutine scope for flow watching & reconnects ──
    private val scope = CoroutineScope(Dispatchers.IO)

    // ── Connection state: true = STOMP connection opened ──
    private val _connectionState = MutableStateFlow(false)
    val connectionState: StateFlow<Boolean> = _connectionState.asStateFlow()

    // ── Connecting state: true = connection attempt in progress ──
    private var isConnecting = false

    // ── Subscribed session tracking (for reconnecting topic subscriptions) ──
    private var currentSubscribedSessionId: Long? = null

    // ── Emitted data flows ──
    private val _messagesFlow = MutableSharedFlow<ChatMessage>(extraBufferCapacity = 50)
    val messagesFlow: SharedFlow<ChatMessage> = _messagesFlow.asSharedFlow()

    private val _signalsFlow = MutableSharedFlow<ChatSignal>(extraBufferCapacity = 20)
    val signalsFlow: SharedFlow<ChatSignal> = _signalsFlow.asSharedFlow()

    private val _newSessionsFlow = MutableSharedFlow<ChatSession>(extraBufferCapacity = 10)
    val newSessionsFlow: SharedFlow<ChatSession> = _newSessionsFlow.asSharedFlow()

    private val _globalSignalsFlow = MutableSharedFlow<ChatSignal>(extraBufferCapacity = 20)
    val globalSignalsFlow: SharedFlow<ChatSignal> = _globalSignalsFlow.asSharedFlow()

    // Global admin events, parsed as generic key/value maps
    private val _globalEventsFlow = MutableSharedFlow<Map<String, Any>>(extraBufferCapacity = 20)
    val globalEventsFlow: SharedFlow<Map<String, Any>> = _globalEventsFlow.asSharedFlow()

    init {
        // Watch auth user flow. If someone logs in while the connection is open,
        // (re)subscribe to the admin topics, including their personal private signal topics.
        scope.launch {
            // Covers a login that happens after the connection opens. The OPENED handler covers
            // the reverse order. Both may run for the same login; that is harmless because
            // subscribeToAdminTopic runs one call at a time and replaces the existing subscriptions.
            sessionManager.currentUser.collect { user ->
                if (user != null && _connectionState.value) {
                    subscribeToAdminTopic()
                }
            }
        }
    }

    /**
     * Connects the STOMP client over WebSocket, passing the auth token as a header.
     * Failures and closed connections schedule a reconnect.
     */
    @Synchronized
    fun connect() {
        // Returns early when already connected or while an attempt is pending. Reconnect timers
        // can therefore call this freely without stacking clients.
        if (stompClient?.isConnected == true) {
            return
        }
        if (isConnecting) {
            return
        }
        isConnecting = true

        val wsUrl = System.getProperty("peldatix.backend")?.let { URI(it) }
            ?.let { "${it.scheme.replaceFirst("http", "ws")}://${it.authority}/ws/chat/websocket" }
            ?: "wss://api.admin-backend.example/ws/chat/websocket"
        // The token is read once per attempt. A token that changes later only takes effect on the
        // next connect().
        val token = sessionManager.getAuthToken()

        // Create custom header map
        val headerMap = mutableMapOf<String, String>()
        // Without a token the Authorization header is left out rather than sent empty. The same
        // value goes on the WebSocket handshake here and on the STOMP CONNECT frame below.
        if (token != null) {
            headerMap["Authorization"] = "Bearer $token"
        }

        try {
            // Initialize STOMP client using OKHTTP connection provider
            stompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, wsUrl, headerMap)

            // Setup lifecycle event listeners
            val lifecycleDisposable = stompClient?.lifecycle()?.subscribe { event ->
                when (event.type) {
                    LifecycleEvent.Type.OPENED -> {
                        Log.d(TAG, "STOMP connection opened to $wsUrl")
                        // Every terminal lifecycle event resets isConnecting. Otherwise the guard
                        // at the top of connect() would block all later attempts.
                        isConnecting = false
                        _connectionState.value = true

                        // Re-subscribe to topics after connection opens
                        subscribeToAdminTopic()
                        // Only the most recently subscribed chat session is remembered. That is
                        // the one restored here after a reconnect.
                        currentSubscribedSessionId?.let { sessionId ->
                            subscribeToChatSession(sessionId)
                        }
                    }
                    LifecycleEvent.Type.ERROR -> {
                        Log.e(TAG, "STOMP connection error", event.exception)
                        isConnecting = false
                        _connectionState.value = false
                        scheduleReconnect()
                    }
                    LifecycleEvent.Type.CLOSED -> {
                        Log.d(TAG, "STOMP connection closed")
                        isConnecting = false
                        _connectionState.value = false
                        scheduleReconnect()
                    }
                    else -> {}
                }
            }
            // Kept in the composite so that disconnect() also stops lifecycle handling.
            lifecycleDisposable?.let { compositeDisposable.add(it) }

            // Start STOMP socket connection
            val stompHeaders = mutableListOf<StompHeader>()
            if (token != null) {
                stompHeaders.add(StompHeader("Authorization", "Bearer $token"))
            }
            stompClient?.connect(stompHeaders)
        } catch (e: Exception) {
            Log.e(TAG, "Exception initializing STOMP client", e)
            isConnecting = false
            _connectionState.value = false
            scheduleReconnect()
        }
    }

    /**
     * Retries the connection after a fixed delay, unless it has come back in the meantime.
     */
    private fun scheduleReconnect() {
        scope.launch {
            // Fixed 4000 ms wait with no backoff. Each ERROR or CLOSED event schedules its own
            // retry.
            delay(4000L)
            // Skips the retry if the connection reopened during the wait.
            if (!_connectionState.value) {
                Log.d(TAG, "Attempting STOMP reconnect...")
                connect()
            }
        }
    }

    /**
     * Subscribe to real-time service events (e.g., /topic/admin/support).
     * Also listens to the current staff member's private signaling channels
     * `/topic/staff/{userId}/signal` and `/topic/staff/staff_{userId}/signal`.
     */
    @Synchronized
    private fun subscribeToAdminTopic() {
        val adminTopic = "/topic/admin/support"
        // Disposing first and then storing the new subscription keeps one live subscription for
        // this topic.
        activeTopicDisposables[adminTopic]?.let { compositeDisposable.remove(it) }

        val adminDisposable = stompClient?.topic(adminTopic)?.subscribe(
            { stompMessage ->
                try {
                    val session = gson.fromJson(stompMessage.payload, ChatSession::class.java)
                    // tryEmit never blocks the Rx thread. Without a collector the session is
                    // dropped. With a collector that has fallen 10 items behind, tryEmit returns
                    // false and the item is dropped too.
                    _newSessionsFlow.tryEmit(session)
                    Log.d(TAG, "New active session matching admin topic: ${session.id}")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed parsing chat session", e)
                }
            },
            { error ->
                Log.e(TAG, "Admin topic subscription error", error)
            }
        )
        adminDisposable?.let {
            activeTopicDisposables[adminTopic] = it
            compositeDisposable.add(it)
        }

        // ── Global signals topic: /topic/admin/signals ──
        val signalsTopic = "/topic/admin/signals"
        activeTopicDisposables[signalsTopic]?.let { compositeDisposable.remove(it) }
        val signalsDisposable = stompClient?.topic(signalsTopic)?.subscribe(
            { stompMessage ->
                try {
                    val signal = gson.fromJson(stompMessage.payload, ChatSignal::class.java)
                    // Several topics feed this one flow: global signals, support calls, both
                    // personal staff topics and live rooms. Collectors see no source marker beyond
                    // the signal's own fields.
                    _globalSignalsFlow.tryEmit(signal)
                    Log.d(TAG, "Global WebRTC signal received: ${signal.type}")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed parsing global signals payload", e)
                }
            },
            { error ->
                Log.e(TAG, "Global signals topic subscription error", error)
            }
        )
        signalsDisposable?.let {
            activeTopicDisposables[signalsTopic] = it
            compositeDisposable.add(it)
        }

        // ── Support calls signaling topic: /topic/admin/support/calls ──
        val callsTopic = "/topic/admin/support/calls"
        activeTopicDisposables[callsTopic]?.let { compositeDisposable.remove(it) }
        val callsDisposable = stompClient?.topic(callsTopic)?.subscribe(
            { stompMessage ->
                try {
                    val signal = gson.fromJson(stompMessage.payload, ChatSignal::class.java)
                    _globalSignalsFlow.tryEmit(signal)
                    Log.d(TAG, "Support Calls WebRTC signal received: ${signal.type}")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed parsing support calls payload", e)
                }
            },
            { error ->
                Log.e(TAG, "Support calls topic subscription error", error)
            }
        )
        callsDisposable?.let {
            activeTopicDisposables[callsTopic] = it
            compositeDisposable.add(it)
        }

        // ── Personal staff topic: `/topic/staff/{userId}/signal`, only when a user is logged in ──
        val staffId = sessionManager.currentUser.value?.id
        // Personal topics need a user id. With nobody logged in they are skipped, and the
        // currentUser collector subscribes them after login. Those of a user logged in before on
        // this connection are dropped first, so that only the current user's are subscribed.
        activeTopicDisposables.keys.filter { it.startsWith("/topic/staff/") }
            .forEach { topic -> activeTopicDisposables.remove(topic)?.let { compositeDisposable.remove(it) } }
        if (staffId != null) {
            val staffTopic = "/topic/staff/$staffId/signal"
            activeTopicDisposables[staffTopic]?.dispose()
            val staffDisposable = stompClient?.topic(staffTopic)?.subscribe(
                { stompMessage ->
                    try {
                        val signal = gson.fromJson(stompMessage.payload, ChatSignal::class.java)
                        _globalSignalsFlow.tryEmit(signal)
                        Log.d(TAG, "Staff Private WebRTC signal received: ${signal.type}")
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed parsing staff private signal payload", e)
                    }
                },
                { error ->
                    Log.e(TAG, "Staff private topic subscription error", error)
                }
            )
            staffDisposable?.let {
                activeTopicDisposables[staffTopic] = it
                compositeDisposable.add(it)
            }

            // Prefixed incoming user ID topic variation
            val staffPrefixedTopic = "/topic/staff/staff_$staffId/signal"
            activeTopicDisposables[staffPrefixedTopic]?.dispose()
            val staffPrefixDisposable = stompClient?.topic(staffPrefixedTopic)?.subscribe(
                { stompMessage ->
                    try {
                        val signal = gson.fromJson(stompMessage.payload, ChatSignal::class.java)
                        _globalSignalsFlow.tryEmit(signal)
                        Log.d(TAG, "Staff Prefixed Private WebRTC signal received: ${signal.type}")
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed parsing staff prefixed signal payload", e)
                    }
                },
                { error ->
                    Log.e(TAG, "Staff prefixed topic subscription error", error)
                }
            )
            staffPrefixDisposable?.let {
                activeTopicDisposables[staffPrefixedTopic] = it
                compositeDisposable.add(it)
            }
        }

        // ── Global admin event stream: /topic/admin/events ──
        val eventsTopic = "/topic/admin/events"
        activeTopicDisposables[eventsTopic]?.let { compositeDisposable.remove(it) }
        val eventsDisposable = stompClient?.topic(eventsTopic)?.subscribe(
            { stompMessage ->
                try {
                    // A TypeToken is needed because Map<String, Any> loses its type arguments at
                    // runtime. Gson turns JSON numbers inside such a map into Double, so an id of
                    // 7 arrives as 7.0.
                    val type = object : TypeToken<Map<String, Any>>() {}.type
                    val eventMap: Map<String, Any> = gson.fromJson(stompMessage.payload, type)
                    _globalEventsFlow.tryEmit(eventMap)
                    Log.d(TAG, "Global admin event received: $eventMap")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed parsing global events payload", e)
                }
            },
            { error ->
                Log.e(TAG, "Global events topic subscription error", error)
            }
        )
        eventsDisposable?.let {
            activeTopicDisposables[eventsTopic] = it
            compositeDisposable.add(it)
        }
    }

    /**
     * Subscribes to an active chat session's real-time messaging topic (`/topic/chat/{sessionId}`)
     * and its dedicated WebRTC signaling channel (`/topic/chat/{sessionId}/signal`).
     * An earlier subscription to the same topics is disposed first.
     */
    @Synchronized
    fun subscribeToChatSession(sessionId: Long) {
        // Recorded before subscribing. If the client is null, both topic calls below do nothing,
        // but the OPENED handler later subscribes this session.
        currentSubscribedSessionId = sessionId

        val chatTopic = "/topic/chat/$sessionId"
        activeTopicDisposables[chatTopic]?.let { compositeDisposable.remove(it) }

        val chatDisposable = stompClient?.topic(chatTopic)?.subscribe(
            { stompMessage ->
                try {
                    val message = gson.fromJson(stompMessage.payload, ChatMessage::class.java)
                    _messagesFlow.tryEmit(message)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed parsing chat message", e)
                }
            },
            { error ->
                Log.e(TAG, "Chat session subscription error", error)
            }
        )
        chatDisposable?.let {
            activeTopicDisposables[chatTopic] = it
            compositeDisposable.add(it)
        }

        val signalTopic = "/topic/chat/$sessionId/signal"
        activeTopicDisposables[signalTopic]?.let { compositeDisposable.remove(it) }

        val signalDisposable = stompClient?.topic(signalTopic)?.subscribe(
            { stompMessage ->
                try {
                    val signal = gson.fromJson(stompMessage.payload, ChatSignal::class.java)
                    _signalsFlow.tryEmit(signal)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed parsing chat signal", e)
                }
            },
            { error ->
                Log.e(TAG, "Chat signal subscription error", error)
            }
        )
        signalDisposable?.let {
            activeTopicDisposables[signalTopic] = it
            compositeDisposable.add(it)
        }
    }

    /**
     * Unsubscribe from a chat session's message and signal topics.
     */
    @Synchronized
    fun unsubscribeFromChatSession(sessionId: Long) {
        // Stops tracking only if this is the remembered session. Unsubscribing some other session
        // leaves reconnect restoration as it is.
        if (currentSubscribedSessionId == sessionId) {
            currentSubscribedSessionId = null
        }

        val chatTopic = "/topic/chat/$sessionId"
        activeTopicDisposables[chatTopic]?.dispose()
        // The map lookup has to run before the entry is removed on the next line. Otherwise the
        // disposable could not be taken out of the composite.
        activeTopicDisposables[chatTopic]?.let { compositeDisposable.remove(it) }
        activeTopicDisposables.remove(chatTopic)

        val signalTopic = "/topic/chat/$sessionId/signal"
        activeTopicDisposables[signalTopic]?.dispose()
        activeTopicDisposables[signalTopic]?.let { compositeDisposable.remove(it) }
        activeTopicDisposables.remove(signalTopic)
    }

    /**
     * Sends outgoing ChatMessage over `/app/chat.sendMessage`.
     */
    fun sendMessage(chatMessage: ChatMessage) {
        val destination = "/app/chat.sendMessage"
        val payload = gson.toJson(chatMessage)
        // With no client, nothing is sent and neither callback runs, so no failure is logged.
        var sendDisposable: Disposable? = null
        sendDisposable = stompClient?.send(destination, payload)
            ?.doFinally { sendDisposable?.let { compositeDisposable.delete(it) } }?.subscribe(
            { Log.d(TAG, "Message sent successfully") },
            { error -> Log.e(TAG, "Failed sending message", error) }
        )
        // A send is kept in the composite only while it is pending: one that has already finished
        // is not added, and one that finishes later takes itself out.
        sendDisposable?.takeUnless { it.isDisposed }?.let { compositeDisposable.add(it) }
    }

    /**
     * Sends WebRTC signals (ICE Candidates, SDP Offers/Answers) or Ready status via `/app/chat.signal`.
     */
    fun sendSignal(chatSignal: ChatSignal) {
        val destination = "/app/chat.signal"
        val payload = gson.toJson(chatSignal)
        var sendDisposable: Disposable? = null
        sendDisposable = stompClient?.send(destination, payload)
            ?.doFinally { sendDisposable?.let { compositeDisposable.delete(it) } }?.subscribe(
            { Log.d(TAG, "Signal emitted: ${chatSignal.type}") },
            { error -> Log.e(TAG, "Failed emitting signal", error) }
        )
        // A send is kept in the composite only while it is pending: one that has already finished
        // is not added, and one that finishes later takes itself out.
        sendDisposable?.takeUnless { it.isDisposed }?.let { compositeDisposable.add(it) }
    }

    /**
     * Subscribes to the live room channel (`/topic/live/{roomId}`); incoming frames are parsed
     * as signals and emitted on the global signals flow.
     * Re-triggers cleanly if recalled.
     */
    @Synchronized
    fun subscribeToLiveRoom(roomId: Long) {
        val liveTopic = "/topic/live/$roomId"
        // Any earlier subscription to this room is disposed first. Calling again with the same
        // room id leaves exactly one subscription.
        activeTopicDisposables[liveTopic]?.let { compositeDisposable.remove(it) }
        val liveDisposable = stompClient?.topic(liveTopic)?.subscribe(
            { stompMessage ->
                try {
                    val signal = gson.fromJson(stompMessage.payload, ChatSignal::class.java)
                    _globalSignalsFlow.tryEmit(signal)
                } catch (e: Exception) {
                    Log.e(TAG, "Live room topic parse error", e)
                }
            },
            { error -> Log.e(TAG, "Live room topic subscription error", error) }
        )
        liveDisposable?.let { 
            activeTopicDisposables[liveTopic] = it
            compositeDisposable.add(it) 
        }
    }

    /**
     * Sends a live messaging broadcast message directly to room topic (`/app/live/{roomId}/broadcast`).
     */
    fun sendLiveBroadcast(roomId: Long, type: String, payload: Any?) {
        val destination = "/app/live/$roomId/broadcast"
        val currentUserId = sessionManager.currentUser.value?.id ?: 1L
        val currentFirstName = sessionManager.currentUser.value?.firstName ?: "Admin Host"

        // Gson serialises this map as a JSON object with these four keys. A null payload is
        // omitted from the output under Gson's default settings.
        val broadcastMessage = mapOf(
            "type" to type,
            "senderId" to currentUserId,
            "senderName" to currentFirstName,
            "payload" to payload
        )
        val jsonPayload = gson.toJson(broadcastMessage)
        stompClient?.send(destination, jsonPayload)?.subscribe(
            { /* successful */ },
            { error -> Log.e(TAG, "Send broadcast error", error) }
        )
    }

    /**
     * Sends a live WebRTC signal directly to a user in a room (`/app/live/{roomId}/signal/{userId}`).
     */
    fun sendLiveSignal(roomId: Long, targetUserId: Long, type: String, payload: Any?) {
        val destination = "/app/live/$roomId/signal/$targetUserId"
        val currentUserId = sessionManager.currentUser.value?.id ?: 1L
        val currentFirstName = sessionManager.currentUser.value?.firstName ?: "Admin Host"

        val signalPacket = mapOf(
            "type" to type,
            "senderId" to currentUserId,
            "senderName" to currentFirstName,
            "targetId" to targetUserId,
            "payload" to payload
        )
        val jsonPayload = gson.toJson(signalPacket)
        stompClient?.send(destination, jsonPayload)?.subscribe(
            { /* successful */ },
            { error -> Log.e(TAG, "Send direct signal error", error) }
        )
    }

    /**
     * Fully tears down active socket streams and clears active disposables.
     */
    @Synchronized
    fun disconnect() {
        // clear() disposes every stored subscription, the lifecycle handler included, before the
        // client closes, so its CLOSED event schedules no reconnect. New subscriptions can still be
        // added afterwards. The remembered chat session id is kept, so the next OPENED event
        // subscribes it again.
        compositeDisposable.clear()
        stompClient?.disconnect()
        activeTopicDisposables.clear()
        stompClient = null
        // The lifecycle handler that would reset it is gone, so an attempt still pending ends here.
        isConnecting = false
        _connectionState.value = false
        Log.d(TAG, "STOMP connection disconnected manually")
    }
}
