// Stands in for the ua.naiksoftware.stomp library (STOMP client), which our registries do not serve.
package ua.naiksoftware.stomp

import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject
import java.util.UUID
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import ua.naiksoftware.stomp.dto.LifecycleEvent
import ua.naiksoftware.stomp.dto.StompHeader
import ua.naiksoftware.stomp.dto.StompMessage

/**
 * STOMP 1.2 client over one WebSocket. OPENED is emitted when the broker answers CONNECT with
 * CONNECTED; a socket failure or an ERROR frame emits ERROR, a closed socket CLOSED. Frames written
 * before the socket opens are queued by OkHttp behind the CONNECT frame.
 */
class StompClient internal constructor(
    private val okHttpClient: OkHttpClient,
    private val uri: String,
    private val handshakeHeaders: Map<String, String>
) {
    private val lifecycleSubject = PublishSubject.create<LifecycleEvent>().toSerialized()
    private val messages = PublishSubject.create<StompMessage>().toSerialized()
    private var webSocket: WebSocket? = null

    @Volatile
    var isConnected = false
        private set

    fun lifecycle(): Flowable<LifecycleEvent> = lifecycleSubject.toFlowable(BackpressureStrategy.BUFFER)

    /** Opens the WebSocket and sends CONNECT with [connectHeaders]. */
    fun connect(connectHeaders: List<StompHeader>?) {
        val builder = Request.Builder().url(uri)
        handshakeHeaders.forEach { (key, value) -> builder.header(key, value) }
        val request = builder.build()
        val socket = okHttpClient.newWebSocket(request, Listener())
        webSocket = socket
        val headers = listOf(StompHeader("accept-version", "1.2"), StompHeader("host", request.url.host))
        socket.send(frame("CONNECT", headers + connectHeaders.orEmpty()))
    }

    /** SUBSCRIBE when subscribed to, UNSUBSCRIBE when disposed; emits the MESSAGE frames of that subscription. */
    fun topic(destinationPath: String): Flowable<StompMessage> = Flowable.create({ emitter ->
        val id = UUID.randomUUID().toString()
        val relay = messages.filter { it.findHeader("subscription") == id }.subscribe(emitter::onNext)
        emitter.setCancellable {
            relay.dispose()
            webSocket?.send(frame("UNSUBSCRIBE", listOf(StompHeader("id", id))))
        }
        webSocket?.send(frame("SUBSCRIBE", listOf(StompHeader("id", id), StompHeader("destination", destinationPath))))
    }, BackpressureStrategy.BUFFER)

    /** SEND [data] to [destinationPath]; completes once the frame is queued on the socket. */
    fun send(destinationPath: String, data: String?): Completable = Completable.fromAction {
        val headers = listOf(
            StompHeader("destination", destinationPath),
            StompHeader("content-type", "text/plain;charset=UTF-8")
        )
        check(webSocket?.send(frame("SEND", headers, data)) == true) { "STOMP socket is not open" }
    }

    /** Sends DISCONNECT and closes the socket. */
    fun disconnect() {
        isConnected = false
        webSocket?.send(frame("DISCONNECT", emptyList()))
        webSocket?.close(1000, null)
    }

    private fun onFrame(socket: WebSocket, frame: StompMessage) {
        when (frame.command) {
            "CONNECTED" -> {
                isConnected = true
                lifecycleSubject.onNext(LifecycleEvent(LifecycleEvent.Type.OPENED))
            }
            "MESSAGE" -> messages.onNext(frame)
            "ERROR" -> {
                isConnected = false
                val text = frame.findHeader("message") ?: frame.payload
                lifecycleSubject.onNext(LifecycleEvent(LifecycleEvent.Type.ERROR, Exception("STOMP ERROR: $text")))
                socket.close(1000, null)
            }
        }
    }

    private inner class Listener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) =
            parseFrames(text.toByteArray(Charsets.UTF_8)).forEach { onFrame(webSocket, it) }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) =
            parseFrames(bytes.toByteArray()).forEach { onFrame(webSocket, it) }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            isConnected = false
            lifecycleSubject.onNext(LifecycleEvent(LifecycleEvent.Type.CLOSED))
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            isConnected = false
            lifecycleSubject.onNext(LifecycleEvent(LifecycleEvent.Type.ERROR, t as? Exception ?: Exception(t)))
        }
    }

    private companion object {
        /** A NUL-terminated frame; header values escaped as STOMP 1.2 asks (not in CONNECT). */
        fun frame(command: String, headers: List<StompHeader>, body: String? = null): String {
            val text = StringBuilder(command).append('\n')
            val esc: (String) -> String = if (command == "CONNECT") { s -> s } else ::escape
            headers.forEach { text.append(esc(it.key)).append(':').append(esc(it.value)).append('\n') }
            if (body != null) text.append("content-length:").append(body.toByteArray(Charsets.UTF_8).size).append('\n')
            return text.append('\n').append(body.orEmpty()).append('\u0000').toString()
        }

        /** Splits received data into frames; bare end-of-lines between frames are heart-beats. */
        fun parseFrames(data: ByteArray): List<StompMessage> {
            val frames = mutableListOf<StompMessage>()
            var pos = 0
            fun line(): String {
                var end = pos
                while (end < data.size && data[end] != '\n'.code.toByte()) end++
                val line = String(data, pos, end - pos, Charsets.UTF_8).removeSuffix("\r")
                pos = minOf(end + 1, data.size)
                return line
            }
            while (pos < data.size) {
                if (data[pos] == '\n'.code.toByte() || data[pos] == '\r'.code.toByte() || data[pos] == 0.toByte()) {
                    pos++
                    continue
                }
                val command = line()
                val unesc: (String) -> String = if (command == "CONNECTED") { s -> s } else ::unescape
                val headers = mutableListOf<StompHeader>()
                while (pos < data.size) {
                    val line = line()
                    if (line.isEmpty()) break
                    val colon = line.indexOf(':')
                    if (colon > 0) headers += StompHeader(unesc(line.substring(0, colon)), unesc(line.substring(colon + 1)))
                }
                val length = headers.firstOrNull { it.key == "content-length" }?.value?.trim()?.toIntOrNull()
                var end = if (length != null) minOf(pos + length, data.size) else pos
                if (length == null) while (end < data.size && data[end] != 0.toByte()) end++
                frames += StompMessage(command, headers, String(data, pos, end - pos, Charsets.UTF_8))
                pos = minOf(end + 1, data.size)
            }
            return frames
        }

        fun escape(s: String) = s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c")

        fun unescape(s: String): String {
            val out = StringBuilder()
            var i = 0
            while (i < s.length) {
                if (s[i] == '\\' && i + 1 < s.length) {
                    out.append(when (s[i + 1]) { 'r' -> '\r'; 'n' -> '\n'; 'c' -> ':'; else -> s[i + 1] })
                    i += 2
                } else out.append(s[i++])
            }
            return out.toString()
        }
    }
}
