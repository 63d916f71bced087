/*
 * Bridges a single Socket.IO connection to Kotlin flows. connect() builds the socket and registers
 * one listener per server event. Each listener pushes the event's first argument into its own
 * shared flow, either the JSON object itself or a Long id read from it. connectionState follows
 * the socket's connect and disconnect events. Collectors read the public read-only flows, which
 * carry nothing until connect() has run, and disconnect() drops the listeners and the socket so a
 * later connect() starts fresh.
 */
package com.peldatix.admin.core.network

import android.util.Log
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URI
import java.net.URISyntaxException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * Singleton manager for Socket.IO real-time events.
 */
@Singleton
class RealtimeManager @Inject constructor() {
    companion object {
        private const val TAG = "RealtimeManager"
    }

    /**
     * Null before the first connect() and after disconnect(); connect() replaces it whenever it is
     * not connected.
     */
    private var socket: Socket? = null

    /**
     * Starts false; written by the connect and disconnect listeners and by disconnect().
     */
    private val _connectionState = MutableStateFlow(false)
    val connectionState: StateFlow<Boolean> = _connectionState.asStateFlow()

    /**
     * Listeners use tryEmit, so once 10 values are pending for a slow collector, further values
     * are dropped rather than blocking the socket's thread; with replay 0, values sent while
     * nobody collects are not kept.
     */
    private val _newProductFlow = MutableSharedFlow<JSONObject>(extraBufferCapacity = 10)
    val newProductFlow: SharedFlow<JSONObject> = _newProductFlow.asSharedFlow()

    private val _productUpdatedFlow = MutableSharedFlow<JSONObject>(extraBufferCapacity = 10)
    val productUpdatedFlow: SharedFlow<JSONObject> = _productUpdatedFlow.asSharedFlow()

    /**
     * Carries only the deleted product's id, not the full payload.
     */
    private val _productDeletedFlow = MutableSharedFlow<Long>(extraBufferCapacity = 10)
    val productDeletedFlow: SharedFlow<Long> = _productDeletedFlow.asSharedFlow()

    private val _livestreamStartedFlow = MutableSharedFlow<JSONObject>(extraBufferCapacity = 10)
    val livestreamStartedFlow: SharedFlow<JSONObject> = _livestreamStartedFlow.asSharedFlow()

    private val _livestreamEndedFlow = MutableSharedFlow<Long>(extraBufferCapacity = 10)
    val livestreamEndedFlow: SharedFlow<Long> = _livestreamEndedFlow.asSharedFlow()

    /**
     * Comments get a larger buffer of 50 than the other event flows.
     */
    private val _commentAddedFlow = MutableSharedFlow<JSONObject>(extraBufferCapacity = 50)
    val commentAddedFlow: SharedFlow<JSONObject> = _commentAddedFlow.asSharedFlow()

    private val _configUpdatedFlow = MutableSharedFlow<JSONObject>(extraBufferCapacity = 10)
    val configUpdatedFlow: SharedFlow<JSONObject> = _configUpdatedFlow.asSharedFlow()

    fun connect() {
        // Only a live connection returns early; a socket still connecting or reconnecting is
        // closed and replaced, so that one socket delivers each event.
        if (socket?.connected() == true) return
        socket?.close()

        try {
            // Reconnects without a practical attempt limit, with the delay starting at 1 s and
            // capped at 10 s.
            val options = IO.Options().apply {
                reconnection = true
                reconnectionDelay = 1000L
                reconnectionDelayMax = 10000L
                reconnectionAttempts = Int.MAX_VALUE
                path = "/socket.io/"
            }
            // Server URL without its trailing slash
            val backend = System.getProperty("peldatix.backend")?.let { URI(it) }?.let { "${it.scheme}://${it.authority}/" }
            socket = IO.socket((backend ?: "https://api.admin-app.example/").dropLast(1), options)

            socket?.on(Socket.EVENT_CONNECT) {
                Log.d(TAG, "Socket.IO Connected")
                _connectionState.value = true
            }

            socket?.on(Socket.EVENT_DISCONNECT) {
                Log.d(TAG, "Socket.IO Disconnected")
                _connectionState.value = false
            }

            // Product Events
            socket?.on("new-product") { args ->
                if (args.isNotEmpty()) (args[0] as? JSONObject)?.let { _newProductFlow.tryEmit(it) }
            }
            
            // The safe cast silently ignores a first argument that is not a JSONObject, as in the
            // other object-carrying handlers.
            socket?.on("product-updated") { args ->
                if (args.isNotEmpty()) (args[0] as? JSONObject)?.let { _productUpdatedFlow.tryEmit(it) }
            }
            
            socket?.on("product-deleted") { args ->
                if (args.isNotEmpty()) {
                    try {
                        // The hard cast throws ClassCastException for a non-object payload, which
                        // the catch below logs; optLong yields 0 when "productId" is absent.
                        val json = args[0] as JSONObject
                        _productDeletedFlow.tryEmit(json.optLong("productId"))
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parsing product-deleted", e)
                    }
                }
            }

            // Livestream Events
            socket?.on("livestream-started") { args ->
                if (args.isNotEmpty()) (args[0] as? JSONObject)?.let { _livestreamStartedFlow.tryEmit(it) }
            }
            
            socket?.on("livestream-ended") { args ->
                if (args.isNotEmpty()) {
                    try {
                        val json = args[0] as JSONObject
                        // Yields 0 when "roomId" is absent.
                        _livestreamEndedFlow.tryEmit(json.optLong("roomId"))
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parsing livestream-ended", e)
                    }
                }
            }

            // Interaction Events
            socket?.on("comment-added") { args ->
                if (args.isNotEmpty()) (args[0] as? JSONObject)?.let { _commentAddedFlow.tryEmit(it) }
            }

            // Configuration Events
            socket?.on("config-updated") { args ->
                if (args.isNotEmpty()) (args[0] as? JSONObject)?.let { _configUpdatedFlow.tryEmit(it) }
            }

            // Called only after every listener is registered, so no early event arrives without a
            // handler.
            socket?.connect()
        } catch (e: URISyntaxException) {
            // The attempt is abandoned with no retry, and connectionState is left unchanged.
            Log.e(TAG, "Socket.IO URI syntax error", e)
        }
    }

    fun disconnect() {
        socket?.disconnect()
        // Removing all listeners keeps late events from this socket out of the flows.
        socket?.off()
        socket = null
        // Set here directly, because after off() no listener remains to update it.
        _connectionState.value = false
        Log.d(TAG, "Socket.IO disconnected manually")
    }
}
