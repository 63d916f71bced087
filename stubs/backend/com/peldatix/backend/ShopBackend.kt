// Stand-in for the shop's backend (REST, STOMP broker and Socket.IO), which does not exist here.
package com.peldatix.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore
import javax.net.ServerSocketFactory
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit

/**
 * The shop's backend as the app talks to it, in memory, on one port of 127.0.0.1: the REST paths
 * of the app's Retrofit interfaces (under `/api/v1/`), a STOMP 1.2 broker at `/ws/chat/websocket`
 * and a Socket.IO (Engine.IO 4) endpoint at `/socket.io/`, all on OkHttp's MockWebServer. It
 * starts from a JSON data file shaped like [ShopData] (the default is `stubs/backend-data.json`,
 * relative to the working directory) and does the real work on its own data. Point the app at it
 * with the JVM property `peldatix.backend` = [baseUrl].
 *
 * Server side: [start] (`port` 0 picks a free one), [stop], [baseUrl], [stored] (read what it
 * holds, under its lock, for assertions), [tokenFor] (a token as a completed sign-in hands it out),
 * [deviceCodeSentTo] (the device code it "emailed"), [subscribers] (STOMP subscriptions of a
 * destination), [published] (what the broker sent to a destination), [dropStompConnections]
 * (cuts every STOMP connection, to test reconnects), [hold] and [release] (keep REST answers back,
 * so they land after later ones),
 * [startLiveRoom] and [endLiveRoom].
 *
 * What customers do: [openChat] (new session to `/topic/admin/support`), [sendCustomerMessage]
 * (to `/topic/chat/{id}`), [sendCallRequest] and [sendCustomerSignal] (relayed as the app's own
 * `/app/chat.signal` frames are), [joinLiveRoom], [commentInLiveRoom] (Socket.IO `comment-added`),
 * [placeOrder] (`/topic/admin/events` ORDER_CREATED, and PAYMENT_RECEIVED when paid),
 * [vendorApplies] and [visitorBrowses] (live telemetry; a VISITOR_/CART_ signal on
 * `/topic/admin/signals`).
 *
 * Sign-in: `POST api/v1/auth/login` checks the password; for a user with device verification on
 * and a device it has not verified, it answers success with `deviceVerificationEnabled` true and
 * an empty `accessToken`, then `api/v1/auth/device/send-code` and `api/v1/auth/device/verify`
 * hand out the token. Refused sign-ins answer HTTP 200 with `success` false and a message; a
 * missing or unknown bearer token on any other `/api/` path answers 401.
 *
 * From a shell: `ShopBackend.main(port, dataFile)` starts it and waits.
 */
class ShopBackend(dataFile: File = File(DEFAULT_DATA_FILE)) {

    internal val gson: Gson = GsonBuilder().create()
    private val lock = Any()
    internal val data: ShopData = gson.fromJson(dataFile.readText(), ShopData::class.java)
    private var server: MockWebServer? = null
    internal val broker = StompBroker(this)
    internal val socketIo = SocketIoServer()
    private val rest = RestApi(this)

    /** The address the app is given, e.g. `http://127.0.0.1:8765` (no trailing slash). */
    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.port}"

    fun start(port: Int = 0): ShopBackend {
        val mws = MockWebServer()
        mws.serverSocketFactory = TrackingServerSockets()
        mws.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // MockWebServer keeps every request; nothing reads them, so they are let go.
                while (mws.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit
                val path = request.requestUrl?.encodedPath ?: "/"
                return when {
                    path == "/ws/chat/websocket" -> broker.upgrade(request)
                    path.startsWith("/socket.io") -> socketIo.handle(request)
                    else -> {
                        held.entries.firstOrNull { request.requestUrl.toString().contains(it.key) }?.value?.tryAcquire(10, TimeUnit.SECONDS)
                        rest.handle(request)
                    }
                }
            }

            override fun shutdown() = socketIo.shutdown()
        }
        mws.start(InetAddress.getByName("127.0.0.1"), port)
        server = mws
        socketIo.startPings()
        return this
    }

    /** The TCP connection the calling MockWebServer thread serves (it is the one that read it first). */
    internal fun connectionSocket(): Socket? = socketOfThread[Thread.currentThread()]

    private val socketOfThread = ConcurrentHashMap<Thread, Socket>()

    /** Server sockets whose connections note which thread serves them, so a WebSocket can be cut. */
    private inner class TrackingServerSockets : ServerSocketFactory() {
        override fun createServerSocket(): ServerSocket = object : ServerSocket() {
            override fun accept(): Socket {
                val socket = object : Socket() {
                    override fun getInputStream(): InputStream {
                        socketOfThread[Thread.currentThread()] = this
                        return super.getInputStream()
                    }
                }
                implAccept(socket)
                return socket
            }
        }
        override fun createServerSocket(port: Int) = createServerSocket().apply { bind(InetSocketAddress(port)) }
        override fun createServerSocket(port: Int, backlog: Int) =
            createServerSocket().apply { bind(InetSocketAddress(port), backlog) }
        override fun createServerSocket(port: Int, backlog: Int, address: InetAddress) =
            createServerSocket().apply { bind(InetSocketAddress(address, port), backlog) }
    }

    fun stop() {
        held.values.forEach { it.release(Int.MAX_VALUE / 2) }
        broker.closeAll()
        server?.shutdown()
        server = null
    }

    /** Runs [read] on the stored data under the backend's lock. */
    fun <T> stored(read: ShopData.() -> T): T = synchronized(lock) { data.read() }

    internal fun <T> locked(block: ShopData.() -> T): T = synchronized(lock) { data.block() }

    /** Hands out a bearer token for the user with this email, as a completed sign-in does. */
    fun tokenFor(email: String): String = locked {
        val user = users.first { it.email.equals(email, ignoreCase = true) }
        issueToken(user)
    }

    /** The last device code sent to this email address, or null. */
    fun deviceCodeSentTo(email: String): String? = locked { sentDeviceCodes[email.lowercase()] }

    /** How many STOMP subscriptions [destination] has now (to wait for a client's SUBSCRIBE). */
    fun subscribers(destination: String): Int = broker.subscribers(destination)

    /** Every body the broker has sent to [destination], oldest first: what a device subscribed there got. */
    fun published(destination: String): List<String> = broker.sent[destination].orEmpty().toList()

    /** Closes every STOMP connection at once, without a close handshake. */
    fun dropStompConnections() = broker.dropAll()

    private val held = ConcurrentHashMap<String, Semaphore>()

    /** Keeps back the answer to each REST request whose URL contains [urlPart], each until a [release] (at most 10 s). */
    fun hold(urlPart: String) {
        held[urlPart] = Semaphore(0)
    }

    /** Sends one answer that [hold] kept back for [urlPart]. */
    fun release(urlPart: String) = held.getValue(urlPart).release()

    // ── Customers ──

    /**
     * A customer opens a support chat; [customerId] null makes a guest (negative id). The session
     * goes to `/topic/admin/support`; [firstMessage], when given, is stored as its first message.
     */
    fun openChat(
        customerName: String,
        customerEmail: String? = null,
        customerId: Long? = null,
        firstMessage: String? = null
    ): ChatSessionRec {
        val session = locked {
            val now = System.currentTimeMillis()
            val s = ChatSessionRec(
                id = (chatSessions.maxOfOrNull { it.id } ?: 0) + 1,
                customerId = customerId ?: ((chatSessions.minOfOrNull { it.customerId }?.coerceAtMost(0) ?: 0) - 1),
                customerName = customerName,
                customerEmail = customerEmail,
                needsAdminReview = true,
                status = "OPEN",
                lastActive = now,
                createdAt = now
            )
            chatSessions.add(s)
            s
        }
        if (firstMessage != null) storeCustomerMessage(session.id, firstMessage)
        val copy = locked { session.copy() }
        broker.publish("/topic/admin/support", gson.toJson(copy), null)
        return copy
    }

    /** The customer of [sessionId] writes [text]; it is stored and sent to `/topic/chat/{id}`. */
    fun sendCustomerMessage(sessionId: Long, text: String): ChatMessageRec {
        val msg = storeCustomerMessage(sessionId, text)
        broker.publish("/topic/chat/$sessionId", gson.toJson(msg), null)
        return msg
    }

    private fun storeCustomerMessage(sessionId: Long, text: String): ChatMessageRec = locked {
        val session = chatSessions.first { it.id == sessionId }
        val now = System.currentTimeMillis()
        val msg = ChatMessageRec(
            id = nextMessageId(),
            sessionId = sessionId,
            senderId = session.customerId,
            userId = session.customerId,
            senderType = "customer",
            receiverId = session.adminId,
            content = text,
            message = text,
            senderName = session.customerName,
            timestamp = now
        )
        chatMessages.add(msg)
        session.lastMessage = text
        session.lastMessageSender = session.customerName
        session.lastActive = now
        session.unreadCount++
        msg.copy()
    }

    /** Stores a message staff sent to [sessionId] (by REST or STOMP); the caller sends it on. */
    internal fun storeSupportMessage(
        sessionId: Long,
        senderId: Long,
        text: String,
        senderType: String = "support",
        senderName: String? = null
    ): ChatMessageRec = locked {
        val session = chatSessions.firstOrNull { it.id == sessionId }
        val now = System.currentTimeMillis()
        val msg = ChatMessageRec(
            id = nextMessageId(),
            sessionId = sessionId,
            senderId = senderId,
            userId = session?.customerId,
            senderType = senderType,
            receiverId = session?.customerId,
            content = text,
            message = text,
            senderName = senderName ?: users.firstOrNull { it.id == senderId }?.firstName,
            timestamp = now
        )
        chatMessages.add(msg)
        session?.let {
            it.lastMessage = text
            it.lastMessageSender = msg.senderName
            it.lastActive = now
        }
        msg.copy()
    }

    /** The customer of [sessionId] asks for a call ("video" or "audio"), as CALL_REQUEST. */
    fun sendCallRequest(sessionId: Long, callType: String = "video", recipientId: String? = null, sdp: String? = null) =
        sendCustomerSignal(
            sessionId, "CALL_REQUEST",
            payload = sdp?.let { mapOf("type" to "offer", "sdp" to it) },
            callType = callType, recipientId = recipientId
        )

    /**
     * The customer of [sessionId] sends a signal (OFFER, ICE_CANDIDATE, END_CALL, TYPING...); it is
     * relayed as an `/app/chat.signal` frame is. Returns the frame sent.
     */
    fun sendCustomerSignal(
        sessionId: Long,
        type: String,
        payload: Map<String, Any?>? = null,
        callType: String? = null,
        recipientId: String? = null
    ): JsonObject {
        val session = locked { chatSessions.first { it.id == sessionId }.copy() }
        val signal = JsonObject()
        signal.addProperty("type", type)
        signal.addProperty("sessionId", sessionId)
        signal.addProperty("senderId", "customer_${session.customerId}")
        signal.addProperty("senderName", session.customerName ?: "Customer")
        if (payload != null) signal.add("payload", gson.toJsonTree(payload))
        if (callType != null) signal.addProperty("callType", callType)
        if (recipientId != null) signal.addProperty("recipientId", recipientId)
        broker.relayChatSignal(signal, null)
        return signal
    }

    /**
     * Staff member [staffId] sends a call signal (STAFF_CALL_REQUEST, CALL_ACCEPTED...) from their
     * own device as `staff_N`; it is relayed as an `/app/chat.signal` frame is. Returns the frame sent.
     */
    fun sendStaffSignal(staffId: Long, type: String, sessionId: Long, recipientId: String? = null, callType: String? = null): JsonObject {
        val signal = JsonObject()
        signal.addProperty("type", type)
        signal.addProperty("sessionId", sessionId)
        signal.addProperty("senderId", "staff_$staffId")
        signal.addProperty("senderName", locked { staff.firstOrNull { it.id == staffId }?.name } ?: "Staff $staffId")
        if (callType != null) signal.addProperty("callType", callType)
        if (recipientId != null) signal.addProperty("recipientId", recipientId)
        broker.relayChatSignal(signal, null)
        return signal
    }

    /** A viewer joins live room [roomId]; its view count goes up and PEER_JOINED goes to the room. */
    fun joinLiveRoom(roomId: Long, userId: Long, userName: String): ParticipantRec {
        val p = joinRoom(roomId, userId, userName, host = false)
        val signal = JsonObject()
        signal.addProperty("type", "PEER_JOINED")
        signal.addProperty("sessionId", roomId)
        signal.addProperty("senderId", userId.toString())
        signal.addProperty("senderName", userName)
        broker.publish("/topic/live/$roomId", signal.toString(), null)
        return p
    }

    internal fun joinRoom(roomId: Long, userId: Long, userName: String, host: Boolean): ParticipantRec = locked {
        val room = liveRooms.first { it.id == roomId }
        val existing = participants.firstOrNull { it.roomId == roomId && it.userId == userId }
        val p = existing ?: ParticipantRec(
            id = nextId("participant", participants.maxOfOrNull { it.id }),
            roomId = roomId,
            userId = userId
        ).also {
            participants.add(it)
            if (!host) room.viewCount++
        }
        p.userName = userName
        p.role = if (host) "HOST" else "GUEST"
        p.copy()
    }

    /** A viewer comments in live room [roomId]; Socket.IO `comment-added` carries it. */
    fun commentInLiveRoom(roomId: Long, userId: Long, userName: String, content: String): LiveCommentRec {
        val comment = locked {
            val c = LiveCommentRec(
                id = "c${liveComments.size + 1}",
                roomId = roomId,
                userId = userId,
                userName = userName,
                content = content,
                timestamp = System.currentTimeMillis()
            )
            liveComments.add(c)
            c.copy()
        }
        socketIo.emit("comment-added", gson.toJsonTree(comment))
        return comment
    }

    /**
     * A customer orders [items] (product id to quantity): stock goes down, the order is PENDING,
     * paid or not, and ORDER_CREATED (then PAYMENT_RECEIVED when [paid]) goes to
     * `/topic/admin/events`. [liveRoomId] counts the sale in that room's insights.
     */
    fun placeOrder(
        customerName: String,
        customerEmail: String,
        items: Map<Long, Int>,
        paid: Boolean = false,
        liveRoomId: Long? = null
    ): OrderRec {
        val order = locked {
            val id = (orders.maxOfOrNull { it.id } ?: 0) + 1
            var itemId = orders.flatMap { it.items }.maxOfOrNull { it.id } ?: 0
            val lines = items.map { (productId, qty) ->
                val product = products.first { it.id == productId }
                product.quantity -= qty
                OrderItemRec(++itemId, productId, product.name, product.price, qty)
            }
            val o = OrderRec(
                id = id,
                orderNumber = "ORD-%05d".format(id),
                status = "PENDING",
                totalAmount = lines.sumOf { it.price * it.quantity },
                paymentStatus = if (paid) "PAID" else "PENDING",
                customerName = customerName,
                customerEmail = customerEmail,
                createdAt = now(),
                items = lines.toMutableList(),
                liveRoomId = liveRoomId
            )
            orders.add(o)
            visitors.filter { it.userEmail.equals(customerEmail, ignoreCase = true) }.forEach { it.cart.clear() }
            o.copy(items = o.items.map { it.copy() }.toMutableList())
        }
        publishEvent("ORDER_CREATED", "New order ${order.orderNumber} from $customerName: ${order.totalAmount} SAR", order)
        if (paid) publishEvent("PAYMENT_RECEIVED", "Payment received for ${order.orderNumber}: ${order.totalAmount} SAR", order)
        publishSignal("ORDER_PLACED", customerEmail, customerName)
        return order
    }

    private fun publishEvent(type: String, message: String, order: OrderRec) {
        val event = JsonObject()
        event.addProperty("type", type)
        event.addProperty("message", message)
        event.addProperty("orderId", order.id)
        event.addProperty("orderNumber", order.orderNumber)
        event.addProperty("totalAmount", order.totalAmount)
        broker.publish("/topic/admin/events", event.toString(), null)
    }

    private fun publishSignal(type: String, senderId: String, senderName: String) {
        val signal = JsonObject()
        signal.addProperty("type", type)
        signal.addProperty("sessionId", 0)
        signal.addProperty("senderId", senderId)
        signal.addProperty("senderName", senderName)
        broker.publish("/topic/admin/signals", signal.toString(), null)
    }

    /** A would-be vendor applies; the application is stored PENDING with the next id. */
    fun vendorApplies(application: VendorApplicationRec): VendorApplicationRec = locked {
        val app = application.copy(
            id = (vendorApplications.maxOfOrNull { it.id } ?: 0) + 1,
            status = "PENDING",
            rejectionReason = null,
            createdAt = now()
        )
        vendorApplications.add(app)
        app.copy()
    }

    /**
     * A visitor (keyed by [email]) is on [platform] (WEB_DESKTOP, WEB_MOBILE, APP_ANDROID, APP_IOS)
     * in [section] with [cart] (product id to quantity). Live telemetry shows it; a VISITOR_UPDATED
     * or CART_UPDATED signal goes to `/topic/admin/signals`.
     */
    fun visitorBrowses(
        name: String,
        email: String,
        platform: String = "WEB_DESKTOP",
        section: String = "Browsing",
        cart: Map<Long, Int> = emptyMap(),
        phone: String = ""
    ): VisitorRec {
        var cartChanged = false
        val visitor = locked {
            val v = visitors.firstOrNull { it.userEmail.equals(email, ignoreCase = true) }
                ?: VisitorRec(id = "v${visitors.size + 1}", userEmail = email).also { visitors.add(it) }
            v.userId = users.firstOrNull { it.email.equals(email, ignoreCase = true) }?.id
            v.userName = name
            v.userPhone = phone
            v.platform = platform
            v.platformDisplayName = platformName(platform)
            v.device = if (platform.startsWith("APP")) "Mobile App" else "Web Browser"
            v.currentSection = section
            v.isOnline = true
            v.lastActive = now()
            val newCart = cart.map { (productId, qty) ->
                val p = products.first { it.id == productId }
                CartItemRec(productId, p.name, p.primaryImageUrl, p.sku, qty, p.price, p.price * qty)
            }
            if (newCart != v.cart) {
                cartChanged = true
                v.cart = newCart.toMutableList()
                v.cartUpdatedAt = now()
                if (v.cartId == 0L) v.cartId = (visitors.maxOfOrNull { it.cartId } ?: 0) + 1
            }
            v.copy(cart = v.cart.toMutableList())
        }
        publishSignal(if (cartChanged) "CART_UPDATED" else "VISITOR_UPDATED", "visitor_${visitor.id}", name)
        return visitor
    }

    // ── Live rooms ──

    /** Opens a live room (status LIVE) as a host would; Socket.IO `livestream-started` follows. */
    fun startLiveRoom(title: String, type: String = "LIVE", hostId: Long? = null, description: String? = null): LiveRoomRec {
        val room = locked {
            val id = nextId("room", liveRooms.maxOfOrNull { it.id })
            val r = LiveRoomRec(
                id = id, title = title, description = description, hostId = hostId,
                status = "LIVE", type = type, streamKey = "live_sk_$id"
            )
            liveRooms.add(r)
            r.copy()
        }
        socketIo.emit("livestream-started", gson.toJsonTree(room))
        return room
    }

    /** Ends live room [roomId]: status ENDED, no participants; Socket.IO `livestream-ended`. */
    fun endLiveRoom(roomId: Long) {
        locked {
            liveRooms.first { it.id == roomId }.status = "ENDED"
            participants.removeAll { it.roomId == roomId }
        }
        val body = JsonObject()
        body.addProperty("roomId", roomId)
        socketIo.emit("livestream-ended", body)
    }

    // ── Shared helpers ──

    internal fun issueToken(user: UserRec): String {
        val token = "tok-${user.id}-${java.util.UUID.randomUUID()}"
        data.tokens[token] = user.id
        return token
    }

    internal fun userForToken(token: String?): UserRec? = locked {
        val id = tokens[token ?: return@locked null] ?: return@locked null
        users.firstOrNull { it.id == id }
    }

    internal fun ShopData.nextMessageId(): Long = (chatMessages.maxOfOrNull { it.id } ?: 0) + 1

    internal fun now(): String = LocalDateTime.now().format(TIME)

    internal fun platformName(platform: String): String = when {
        platform.startsWith("APP_ANDROID") -> "تطبيق أندرويد"
        platform.startsWith("APP_IOS") -> "تطبيق آيفون"
        platform.startsWith("WEB_MOBILE") -> "الموقع من الجوال"
        else -> "الموقع الإلكتروني"
    }

    companion object {
        const val DEFAULT_DATA_FILE = "stubs/backend-data.json"
        private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

        /** Starts the backend on `args[0]` (port, default 8765) with data file `args[1]`, and waits. */
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = ShopBackend(File(args.getOrNull(1) ?: DEFAULT_DATA_FILE))
                .start(args.getOrNull(0)?.toInt() ?: 8765)
            println("Stand-in backend at ${backend.baseUrl}")
            Thread.currentThread().join()
        }
    }
}
