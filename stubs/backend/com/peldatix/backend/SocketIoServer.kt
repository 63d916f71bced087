// Stand-in for the shop backend's Socket.IO server (which does not exist here): a minimal
// Engine.IO 4 / Socket.IO 5 endpoint at /socket.io/ (polling, then the WebSocket upgrade) that
// emits events to every client on the default namespace. Clients do not emit here.
package com.peldatix.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal class SocketIoServer {

    private val sessions = ConcurrentHashMap<String, Session>()
    @Volatile private var running = false
    private var pinger: Thread? = null

    /** Sends Socket.IO event [event] with [body] to every connected client. */
    fun emit(event: String, body: JsonElement) {
        val args = JsonArray()
        args.add(event)
        args.add(body)
        for (s in sessions.values) if (s.joined) s.send("42$args")
    }

    fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        if (url.queryParameter("EIO") != "4") return error(5, "Unsupported protocol version")
        val sid = url.queryParameter("sid")
        val session = sid?.let { sessions[it] ?: return error(1, "Session ID unknown") }
        return when (url.queryParameter("transport")) {
            "websocket" -> MockResponse().withWebSocketUpgrade(Transport(session))
            "polling" -> when {
                session == null && request.method == "GET" -> text(open(newSession(), listOf("websocket")))
                session == null -> error(1, "Session ID unknown")
                request.method == "GET" -> text(session.poll())
                else -> {
                    request.body.readUtf8().split(SEPARATOR).forEach { onPacket(session, it, null) }
                    text("ok")
                }
            }
            else -> error(0, "Transport unknown")
        }
    }

    fun startPings() {
        running = true
        pinger = Thread {
            while (running) {
                try {
                    Thread.sleep(PING_INTERVAL)
                } catch (e: InterruptedException) {
                    break
                }
                val now = System.currentTimeMillis()
                for (s in sessions.values) {
                    if (now - s.lastSeen > PING_INTERVAL + PING_TIMEOUT) s.close() else s.send("2")
                }
            }
        }.apply {
            isDaemon = true
            name = "stand-in socket.io pings"
            start()
        }
    }

    fun shutdown() {
        running = false
        pinger?.interrupt()
        for (s in sessions.values) s.close()
    }

    private fun newSession() = Session(UUID.randomUUID().toString().replace("-", "").take(20)).also { sessions[it.sid] = it }

    private fun open(s: Session, upgrades: List<String>): String {
        val list = upgrades.joinToString(",") { "\"$it\"" }
        // The handshake advertises a maxPayload of 1000000, but this stub never checks the size of
        // what a client sends, whereas an Engine.IO server rejects bodies over its configured
        // limit.
        return "0{\"sid\":\"${s.sid}\",\"upgrades\":[$list],\"pingInterval\":$PING_INTERVAL," +
            "\"pingTimeout\":$PING_TIMEOUT,\"maxPayload\":1000000}"
    }

    private fun onPacket(s: Session, packet: String, ws: WebSocket?) {
        if (packet.isEmpty()) return
        s.lastSeen = System.currentTimeMillis()
        when (packet[0]) {
            '1' -> s.close()
            '2' -> if (packet == "2probe" && ws != null) {
                ws.send("3probe")
                // Answers the pending poll, so the client can pause polling and upgrade.
                s.send("6")
            } else {
                s.send("3")
            }
            '5' -> s.upgrade()
            '4' -> onSocketIo(s, packet.substring(1))
        }
    }

    private fun onSocketIo(s: Session, packet: String) {
        if (packet.isEmpty()) return
        // Only the connect and disconnect packets are acted on here, so an event or
        // acknowledgement a client sends is dropped without a reply, unlike a Socket.IO server,
        // which hands events to their handlers and can answer acknowledgements.
        when (packet[0]) {
            '0' -> {
                val nsp = if (packet.startsWith("0/")) packet.substring(1).substringBefore(',') else "/"
                if (nsp == "/") {
                    s.joined = true
                    // The Socket.IO id sent back is the Engine.IO session id with "-io" appended,
                    // whereas a Socket.IO server generates a separate random id for each socket.
                    s.send("40{\"sid\":\"${s.sid}-io\"}")
                } else {
                    s.send("44$nsp,{\"message\":\"Invalid namespace\"}")
                }
            }
            '1' -> s.joined = false
        }
    }

    private fun text(body: String) = MockResponse()
        .setHeader("Content-Type", "text/plain; charset=UTF-8")
        .setBody(body)

    private fun error(code: Int, message: String) = MockResponse()
        .setResponseCode(400)
        .setHeader("Content-Type", "application/json")
        .setBody("{\"code\":$code,\"message\":\"$message\"}")

    inner class Session(val sid: String) {
        private val lock = Object()
        private val queue = ArrayList<String>()
        @Volatile var ws: WebSocket? = null
        @Volatile var upgraded = false
        @Volatile var joined = false
        @Volatile var closed = false
        @Volatile var lastSeen = System.currentTimeMillis()

        fun send(packet: String) = synchronized(lock) {
            if (closed) return@synchronized
            val socket = ws
            if (upgraded && socket != null) {
                socket.send(packet)
            } else {
                queue.add(packet)
                lock.notifyAll()
            }
        }

        /** A long poll: waits for packets, at most a little over one ping interval. */
        fun poll(): String = synchronized(lock) {
            val deadline = System.currentTimeMillis() + PING_INTERVAL + 5_000
            while (queue.isEmpty() && !closed && running && !upgraded) {
                val left = deadline - System.currentTimeMillis()
                if (left <= 0) break
                lock.wait(left)
            }
            when {
                closed || !running -> "1"
                queue.isEmpty() -> "6"
                else -> queue.joinToString(SEPARATOR).also { queue.clear() }
            }
        }

        fun upgrade() = synchronized(lock) {
            upgraded = true
            ws?.let { socket -> queue.forEach { socket.send(it) } }
            queue.clear()
            lock.notifyAll()
        }

        fun close() {
            synchronized(lock) {
                closed = true
                lock.notifyAll()
            }
            sessions.remove(sid)
            ws?.close(1000, null)
        }
    }

    /** The WebSocket transport: a probe of an open polling session, or a session of its own. */
    inner class Transport(private var session: Session?) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            val s = session
            if (s == null) {
                val fresh = newSession()
                fresh.ws = webSocket
                fresh.upgraded = true
                session = fresh
                webSocket.send(open(fresh, emptyList()))
            } else {
                s.ws = webSocket
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            session?.let { onPacket(it, text, webSocket) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            ended(webSocket)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = ended(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = ended(webSocket)

        private fun ended(webSocket: WebSocket) {
            val s = session ?: return
            if (s.ws === webSocket && s.upgraded) s.close()
        }
    }

    companion object {
        const val PING_INTERVAL = 25_000L
        const val PING_TIMEOUT = 20_000L
        private const val SEPARATOR = "\u001e"
    }
}
