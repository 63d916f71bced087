// Stand-in for the shop backend's REST API (which does not exist here): every path of the app's
// Retrofit interfaces (AuthApi, OrderProductApi, SupportApi, LivestreamApi), on the stored data.
package com.peldatix.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

internal class RestApi(private val backend: ShopBackend) {

    private val gson = backend.gson

    private class Call(val request: RecordedRequest, val params: List<String>, val user: UserRec?) {
        fun query(name: String): String? = request.requestUrl!!.queryParameter(name)
        fun id(i: Int = 0): Long = params[i].toLong()
        val body: JsonObject by lazy {
            val text = request.body.clone().readUtf8()
            if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        }
        fun str(name: String): String? = body.get(name)?.takeIf { !it.isJsonNull }?.asString
    }

    /** Thrown by a handler to answer with this status and an ApiResponse carrying [message]. */
    private class Refusal(val code: Int, message: String) : Exception(message)

    private class Route(val method: String, pattern: String, val public: Boolean, val handler: (Call) -> MockResponse) {
        val regex = Regex("/" + pattern.replace(Regex("\\{\\w+\\}"), "([^/]+)"))
    }

    private val routes = mutableListOf<Route>()

    private fun get(p: String, public: Boolean = false, h: (Call) -> MockResponse) = routes.add(Route("GET", p, public, h))
    private fun post(p: String, public: Boolean = false, h: (Call) -> MockResponse) = routes.add(Route("POST", p, public, h))
    private fun put(p: String, h: (Call) -> MockResponse) = routes.add(Route("PUT", p, false, h))
    private fun delete(p: String, h: (Call) -> MockResponse) = routes.add(Route("DELETE", p, false, h))

    fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.pathSegments.joinToString("/", prefix = "/")
        if (request.method == "GET" && path.startsWith("/uploads/")) {
            val file = backend.locked { uploads[path] } ?: return fail(404, "No such file")
            return MockResponse().setHeader("Content-Type", file.contentType).setBody(Buffer().write(file.bytes))
        }
        for (route in routes) {
            if (route.method != request.method) continue
            val match = route.regex.matchEntire(path) ?: continue
            val user = backend.userForToken(request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim())
            if (!route.public && user == null) return fail(401, "Unauthorized: missing or invalid bearer token")
            return try {
                route.handler(Call(request, match.groupValues.drop(1), user))
            } catch (e: Refusal) {
                fail(e.code, e.message ?: "")
            } catch (e: NoSuchElementException) {
                fail(404, "Not found")
            } catch (e: Exception) {
                fail(400, e.message ?: e.toString())
            }
        }
        return fail(404, "No such path: ${request.method} $path")
    }

    // ── Responses ──

    private fun json(code: Int, body: JsonElement) = MockResponse()
        .setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(body.toString())

    /** ApiResponse{success, message, data}; data left out when null. */
    private fun wrapped(code: Int, success: Boolean, message: String, data: Any?): MockResponse {
        val o = JsonObject()
        o.addProperty("success", success)
        o.addProperty("message", message)
        if (data != null) o.add("data", data as? JsonElement ?: gson.toJsonTree(data))
        return json(code, o)
    }

    private fun ok(data: Any?, message: String = "OK") = wrapped(200, true, message, data)

    /** A refusal the app reads from the body: HTTP 200 with success false. */
    private fun refused(message: String) = wrapped(200, false, message, null)

    private fun fail(code: Int, message: String) = wrapped(code, false, message, null)

    private fun bare(data: Any) = json(200, gson.toJsonTree(data))

    private fun noContent() = MockResponse().setResponseCode(204)

    private fun <T> page(all: List<T>, call: Call): JsonObject {
        val page = call.query("page")?.toInt() ?: 0
        val size = call.query("size")?.toInt() ?: 20
        val o = JsonObject()
        o.add("content", gson.toJsonTree(all.drop(page * size).take(size)))
        o.addProperty("totalElements", all.size)
        o.addProperty("totalPages", if (size == 0) 0 else (all.size + size - 1) / size)
        o.addProperty("number", page)
        o.addProperty("size", size)
        return o
    }

    private fun userJson(u: UserRec): JsonObject {
        val o = JsonObject()
        o.addProperty("id", u.id)
        o.addProperty("email", u.email)
        o.addProperty("firstName", u.firstName ?: "")
        o.addProperty("lastName", u.lastName ?: "")
        o.add("roles", gson.toJsonTree(u.roles))
        return o
    }

    private fun auth(token: String, u: UserRec): JsonObject {
        val o = JsonObject()
        o.addProperty("accessToken", token)
        o.add("user", userJson(u))
        o.addProperty("deviceVerificationEnabled", u.deviceVerification)
        return o
    }

    init {
        authRoutes()
        liveRoutes()
        orderRoutes()
        productRoutes()
        vendorRoutes()
        supportRoutes()
        teamRoutes()
    }

    // ── AuthApi ──

    private fun authRoutes() {
        post("api/v1/auth/login", public = true) { c ->
            backend.locked {
                val u = users.firstOrNull { it.email.equals(c.str("email"), ignoreCase = true) }
                when {
                    u == null || u.password != c.str("password") -> refused("Invalid email or password")
                    u.deviceVerification && c.str("deviceId") !in u.verifiedDevices ->
                        ok(auth("", u), "Device verification required")
                    else -> ok(auth(backend.issueToken(u), u), "Signed in")
                }
            }
        }
        post("api/v1/auth/device/send-code", public = true) { c ->
            backend.locked {
                val u = users.firstOrNull { it.email.equals(c.str("email"), ignoreCase = true) }
                if (u == null) {
                    refused("Unknown account")
                } else {
                    sentDeviceCodes[u.email.lowercase()] = c.str("code") ?: (100000..999999).random().toString()
                    ok(mapOf("emailSentTo" to u.email), "Verification code sent")
                }
            }
        }
        post("api/v1/auth/device/verify", public = true) { c ->
            backend.locked {
                val u = users.firstOrNull { it.email.equals(c.str("email"), ignoreCase = true) }
                when {
                    u == null || u.password != c.str("password") -> refused("Invalid email or password")
                    c.str("code") == null || sentDeviceCodes[u.email.lowercase()] != c.str("code") ->
                        refused("Invalid verification code")
                    else -> {
                        sentDeviceCodes.remove(u.email.lowercase())
                        c.str("deviceId")?.let { u.verifiedDevices.add(it) }
                        ok(auth(backend.issueToken(u), u), "Device verified")
                    }
                }
            }
        }
        post("api/v1/auth/biometric/register") { c ->
            val token = "bio-" + java.util.UUID.randomUUID()
            val body = c.body.entrySet().associate { (k, v) -> k to v.takeIf { !it.isJsonNull }?.asString }
            backend.locked { biometricTokens[token] = body }
            ok(mapOf("biometricToken" to token), "Biometric sign-in registered")
        }
    }

    // ── LivestreamApi ──

    private fun ShopData.room(id: Long) = liveRooms.first { it.id == id }

    private fun liveRoutes() {
        get("api/v1/admin/videos") { ok(backend.locked { liveRooms.map { it.copy() } }) }
        get("api/v1/admin/videos/{id}") { c -> ok(backend.locked { room(c.id()).copy() }) }
        get("api/v1/admin/videos/{id}/insights") { c ->
            ok(backend.locked {
                val room = room(c.id())
                val sales = orders.filter { it.liveRoomId == room.id && it.status != "CANCELLED" }
                mapOf(
                    "viewersCount" to participants.count { it.roomId == room.id && it.role != "HOST" },
                    "likesCount" to room.likesCount,
                    "salesCount" to sales.size,
                    "totalRevenue" to sales.sumOf { it.totalAmount }
                )
            })
        }
        post("api/v1/admin/videos/{id}/pin") { c ->
            backend.locked {
                val productId = c.query("productId")!!.toLong()
                products.first { it.id == productId }
                room(c.id()).productId = productId
            }
            ok(null, "Product pinned")
        }
        get("api/v1/live/rooms") {
            bare(backend.locked { liveRooms.filter { it.status == "LIVE" || it.status == "ACTIVE" }.map { it.copy() } })
        }
        post("api/v1/live/rooms") { c -> createRoom(c) }
        post("api/v1/live/admin/rooms") { c -> createRoom(c) }
        post("api/v1/live/rooms/{id}/join") { c ->
            val host = c.query("isHostMode")?.toBoolean() ?: false
            val room = backend.locked { room(c.id()).copy() }
            if (room.status == "ENDED") throw Refusal(409, "The room has ended")
            if (!host && room.secretCode != null && room.secretCode != c.query("secretCode")) {
                throw Refusal(403, "Wrong secret code")
            }
            val user = c.user!!
            val name = c.request.getHeader("X-User-Name") ?: user.firstName ?: user.email
            val p = backend.joinRoom(room.id, user.id, name, host)
            if (host) backend.locked { room(room.id).let { if (it.hostId == null) it.hostId = user.id } }
            bare(p)
        }
        delete("api/v1/live/rooms/{id}/leave") { c ->
            backend.locked { participants.removeAll { it.roomId == c.id() && it.userId == c.user!!.id } }
            noContent()
        }
        get("api/v1/live/rooms/{id}/participants") { c ->
            bare(backend.locked { room(c.id()); participants.filter { it.roomId == c.id() }.map { it.copy() } })
        }
        put("api/v1/live/admin/rooms/{id}/mute/{targetUserId}") { c ->
            bare(backend.locked {
                val p = participants.first { it.roomId == c.id() && it.userId == c.id(1) }
                p.isMuted = c.query("isMuted")?.toBoolean() ?: true
                p.copy()
            })
        }
        put("api/v1/live/admin/rooms/{id}/publish") { c ->
            var started = false
            val room = backend.locked {
                val r = room(c.id())
                r.isPublic = true
                if (r.status != "LIVE" && r.status != "ACTIVE") {
                    r.status = "LIVE"
                    started = true
                }
                r.copy()
            }
            if (started) backend.socketIo.emit("livestream-started", gson.toJsonTree(room))
            bare(room)
        }
        delete("api/v1/live/admin/rooms/{id}") { c ->
            backend.endLiveRoom(c.id())
            noContent()
        }
    }

    private fun createRoom(c: Call): MockResponse {
        val title = c.str("title")?.takeIf { it.isNotBlank() } ?: throw Refusal(400, "A title is required")
        val room = backend.locked {
            val id = nextId("room", liveRooms.maxOfOrNull { it.id })
            val r = LiveRoomRec(
                id = id,
                title = title,
                description = c.str("description"),
                coverImage = c.str("coverImage"),
                hostId = c.user!!.id,
                status = "LIVE",
                type = c.str("type") ?: "BROADCAST",
                streamKey = "live_sk_$id",
                secretCode = c.str("secretCode"),
                availableCountries = c.body.get("availableCountries")?.takeIf { it.isJsonArray }
                    ?.asJsonArray?.map { it.asString }
            )
            liveRooms.add(r)
            r.copy()
        }
        backend.socketIo.emit("livestream-started", gson.toJsonTree(room))
        return bare(room)
    }

    // ── OrderProductApi: orders ──

    private fun OrderRec.snapshot() = copy(items = items.map { it.copy() }.toMutableList())

    private fun orderRoutes() {
        get("api/v1/admin/orders") { c ->
            val status = c.query("status")
            ok(page(backend.locked {
                orders.filter { status == null || it.status.equals(status, ignoreCase = true) }
                    .sortedByDescending { it.id }.map { it.snapshot() }
            }, c))
        }
        get("api/v1/admin/orders/stats") {
            ok(backend.locked {
                mapOf(
                    "totalRevenue" to orders.filter { it.status != "CANCELLED" }.sumOf { it.totalAmount },
                    "pendingOrders" to orders.count { it.status == "PENDING" },
                    "totalOrders" to orders.size
                )
            })
        }
        put("api/v1/admin/orders/{id}/status") { c ->
            val status = c.str("status")?.uppercase()
            if (status !in ORDER_STATUSES) throw Refusal(400, "Unknown order status: $status")
            ok(backend.locked {
                val o = orders.first { it.id == c.id() }
                o.status = status!!
                c.str("trackingNumber")?.let { o.trackingNumber = it }
                c.str("note")?.let { o.note = it }
                o.snapshot()
            }, "Order status updated")
        }
    }

    // ── OrderProductApi: products and categories ──

    private fun ShopData.categoryJson(cat: CategoryRec) = cat.copy(productCount = products.count { it.categoryId == cat.id })

    private fun productRoutes() {
        get("api/v1/admin/products") { c ->
            val search = c.query("search")?.trim()?.lowercase()
            val categoryId = c.query("categoryId")?.toLong()
            ok(page(backend.locked {
                products.filter { p ->
                    (categoryId == null || p.categoryId == categoryId) &&
                        (search.isNullOrEmpty() || listOfNotNull(p.name, p.nameAr, p.nameEn, p.sku)
                            .any { it.lowercase().contains(search) })
                }.sortedByDescending { it.id }.map { it.copy() }
            }, c))
        }
        post("api/v1/admin/products") { c ->
            val product = backend.locked {
                val p = productFrom(c, ProductRec(id = nextId("product", products.maxOfOrNull { it.id })))
                products.add(p)
                p.copy()
            }
            backend.socketIo.emit("new-product", gson.toJsonTree(product))
            ok(product, "Product created")
        }
        put("api/v1/admin/products/{id}") { c ->
            val product = backend.locked { productFrom(c, products.first { it.id == c.id() }).copy() }
            backend.socketIo.emit("product-updated", gson.toJsonTree(product))
            ok(product, "Product updated")
        }
        delete("api/v1/admin/products/{id}") { c ->
            backend.locked { products.remove(products.first { it.id == c.id() }) }
            backend.socketIo.emit("product-deleted", gson.toJsonTree(mapOf("productId" to c.id())))
            ok(null, "Product deleted")
        }
        put("api/v1/admin/products/{id}/approve") { c -> review(c, "APPROVED", null) }
        put("api/v1/admin/products/{id}/reject") { c -> review(c, "REJECTED", c.str("rejectionReason")) }

        get("api/v1/admin/categories") { c ->
            ok(page(backend.locked { categories.map { categoryJson(it) } }, c))
        }
        post("api/v1/admin/categories") { c ->
            val cat = backend.locked {
                val cat = categoryFrom(c, CategoryRec(id = nextId("category", categories.maxOfOrNull { it.id })))
                categories.add(cat)
                categoryJson(cat)
            }
            configUpdated()
            ok(cat, "Category created")
        }
        put("api/v1/admin/categories/{id}") { c ->
            val cat = backend.locked {
                val cat = categoryFrom(c, categories.first { it.id == c.id() })
                products.filter { it.categoryId == cat.id }.forEach { it.categoryName = cat.name }
                categoryJson(cat)
            }
            configUpdated()
            ok(cat, "Category updated")
        }
        delete("api/v1/admin/categories/{id}") { c ->
            backend.locked {
                categories.remove(categories.first { it.id == c.id() })
                products.filter { it.categoryId == c.id() }.forEach {
                    it.categoryId = null
                    it.categoryName = null
                }
            }
            configUpdated()
            ok(null, "Category deleted")
        }
    }

    /** Fills [target] from a CreateProductApiRequest body. */
    private fun ShopData.productFrom(c: Call, target: ProductRec): ProductRec {
        val req = gson.fromJson(c.body, ProductRec::class.java)
        if (req.name.isBlank()) throw Refusal(400, "A product name is required")
        val category = categories.firstOrNull { it.id == req.categoryId }
            ?: throw Refusal(400, "No category with id ${req.categoryId}")
        return target.apply {
            name = req.name
            nameAr = req.nameAr
            nameEn = req.nameEn
            description = req.description
            price = req.price
            compareAtPrice = req.compareAtPrice
            quantity = req.quantity
            sku = req.sku
            categoryId = category.id
            categoryName = category.name
            images = req.images
            primaryImageUrl = req.images?.firstOrNull()
            videoUrl = req.videoUrl
            featured = req.featured
            availableCountries = req.availableCountries
        }
    }

    private fun review(c: Call, status: String, reason: String?): MockResponse {
        val product = backend.locked {
            val p = products.first { it.id == c.id() }
            p.approvalStatus = status
            p.rejectionReason = reason
            p.active = status == "APPROVED"
            p.copy()
        }
        backend.socketIo.emit("product-updated", gson.toJsonTree(product))
        return ok(product, if (status == "APPROVED") "Product approved" else "Product rejected")
    }

    /** Fills [target] from a CreateCategoryRequest body. */
    private fun categoryFrom(c: Call, target: CategoryRec): CategoryRec {
        val req = gson.fromJson(c.body, CategoryRec::class.java)
        if (req.name.isBlank()) throw Refusal(400, "A category name is required")
        return target.apply {
            name = req.name
            nameAr = req.nameAr
            slug = req.slug
            description = req.description
            imageUrl = req.imageUrl
            active = req.active
            showInMenu = req.showInMenu
            showOnHome = req.showOnHome
        }
    }

    /** The catalogue's configuration (its categories) changed: Socket.IO `config-updated`. */
    private fun configUpdated() {
        val body = JsonObject()
        body.add("categories", gson.toJsonTree(backend.locked { categories.map { categoryJson(it) } }))
        backend.socketIo.emit("config-updated", body)
    }

    // ── OrderProductApi: vendor applications ──

    private fun vendorRoutes() {
        get("api/v1/admin/vendor-applications") { c ->
            val status = c.query("status")
            val search = c.query("search")?.trim()?.lowercase()
            ok(page(backend.locked {
                vendorApplications.filter { a ->
                    (status == null || a.status.equals(status, ignoreCase = true)) &&
                        (search.isNullOrEmpty() || listOfNotNull(
                            a.businessName, a.businessNameAr, a.userName, a.userEmail, a.commercialRegistration
                        ).any { it.lowercase().contains(search) })
                }.sortedByDescending { it.id }.map { it.copy() }
            }, c))
        }
        put("api/v1/admin/vendor-applications/{id}/review") { c ->
            val approved = c.body.get("approved")?.asBoolean ?: throw Refusal(400, "approved is required")
            ok(backend.locked {
                val a = vendorApplications.first { it.id == c.id() }
                a.status = if (approved) "APPROVED" else "REJECTED"
                a.rejectionReason = if (approved) null else c.str("rejectionReason")
                if (approved) users.firstOrNull { it.id == a.userId }?.let { if ("VENDOR" !in it.roles) it.roles.add("VENDOR") }
                a.copy()
            }, if (approved) "Application approved" else "Application rejected")
        }
    }

    // ── SupportApi: chat, uploads, telemetry ──

    private fun supportRoutes() {
        get("api/v1/admin/support/sessions") {
            ok(backend.locked { chatSessions.sortedByDescending { it.lastActive }.map { it.copy() } })
        }
        get("api/v1/admin/support/sessions/{id}/messages") { c ->
            ok(backend.locked {
                chatSessions.first { it.id == c.id() }
                chatMessages.filter { it.sessionId == c.id() }.sortedBy { it.id }.map { it.copy() }
            })
        }
        put("api/v1/admin/support/sessions/{id}/assign") { c ->
            ok(backend.locked {
                val s = chatSessions.first { it.id == c.id() }
                s.adminId = c.query("adminId")!!.toLong()
                s.needsAdminReview = false
                s.copy()
            }, "Session assigned")
        }
        put("api/v1/admin/support/sessions/{id}/read") { c ->
            backend.locked {
                chatSessions.first { it.id == c.id() }.unreadCount = 0
                chatMessages.filter { it.sessionId == c.id() && it.senderType == "customer" }.forEach { it.readStatus = true }
            }
            ok(null, "Marked as read")
        }
        post("api/v1/admin/support/sessions/{id}/messages") { c ->
            val content = c.query("content") ?: throw Refusal(400, "content is required")
            backend.locked { chatSessions.first { it.id == c.id() } }
            sent(backend.storeSupportMessage(c.id(), c.query("senderId")?.toLong() ?: c.user!!.id, content))
        }
        post("api/v1/admin/support/messages") { c ->
            val sessionId = c.body.get("sessionId")?.asLong ?: throw Refusal(400, "sessionId is required")
            backend.locked { chatSessions.first { it.id == sessionId } }
            val text = c.str("content") ?: c.str("message") ?: ""
            sent(backend.storeSupportMessage(
                sessionId,
                c.body.get("senderId")?.asLong ?: c.user!!.id,
                text,
                c.str("senderType") ?: "support"
            ))
        }
        post("api/v1/support/upload") { c -> upload(c) }
        get("api/v1/admin/telemetry/live") { ok(backend.locked { telemetry() }) }
    }

    /** A stored staff message also goes to the chat's topic, as the broker would send it. */
    private fun sent(msg: ChatMessageRec): MockResponse {
        backend.broker.publish("/topic/chat/${msg.sessionId}", gson.toJson(msg), null)
        return ok(msg, "Message sent")
    }

    private fun upload(c: Call): MockResponse {
        val boundary = c.request.getHeader("Content-Type")?.toMediaType()?.parameter("boundary")
            ?: throw Refusal(400, "A multipart body is required")
        MultipartReader(c.request.body.clone(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"] ?: continue
                if (!disposition.contains("name=\"file\"")) continue
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    ?.replace(Regex("[^A-Za-z0-9._-]"), "_")?.ifBlank { null } ?: "file"
                val bytes = part.body.readByteArray()
                val path = backend.locked {
                    val p = "/uploads/${uploads.size + 1}/$fileName"
                    uploads[p] = UploadRec(p, part.headers["Content-Type"] ?: "application/octet-stream", bytes)
                    p
                }
                return ok(backend.baseUrl + path, "Uploaded")
            }
        }
        throw Refusal(400, "No part named file")
    }

    private data class VisitorWire(
        val id: String, val userId: Long?, val userName: String, val userEmail: String, val userPhone: String,
        val avatarUrl: String?, val platform: String, val platformDisplayName: String, val device: String,
        val ipAddress: String, val location: String, val currentSection: String, val cartItemCount: Int,
        val cartTotal: Double, val lastActive: String, val isOnline: Boolean
    )

    private data class CartWire(
        val cartId: Long, val userId: Long?, val sessionId: String, val userName: String, val userEmail: String,
        val userPhone: String, val userAvatar: String?, val platform: String, val totalAmount: Double,
        val itemCount: Int, val updatedAt: String, val items: List<CartItemRec>
    )

    private fun ShopData.telemetry(): Map<String, Any> {
        val online = visitors.filter { it.isOnline }
        val visitorList = online.map { v ->
            VisitorWire(
                v.id, v.userId, v.userName, v.userEmail, v.userPhone, v.avatarUrl, v.platform,
                v.platformDisplayName.ifBlank { backend.platformName(v.platform) }, v.device, v.ipAddress,
                v.location, v.currentSection, v.cart.sumOf { it.quantity }, v.cart.sumOf { it.subtotal },
                v.lastActive, v.isOnline
            )
        }
        val carts = online.filter { it.cart.isNotEmpty() }.map { v ->
            CartWire(
                v.cartId, v.userId, v.id, v.userName, v.userEmail, v.userPhone, v.avatarUrl, v.platform,
                v.cart.sumOf { it.subtotal }, v.cart.sumOf { it.quantity }, v.cartUpdatedAt,
                v.cart.map { it.copy() }
            )
        }
        return mapOf(
            "totalConnected" to online.size,
            "appUsers" to online.count { it.platform.startsWith("APP") },
            "webUsers" to online.count { it.platform.startsWith("WEB") },
            "activeCarts" to carts.size,
            "totalCartValue" to carts.sumOf { it.totalAmount },
            "checkoutCount" to online.count { it.currentSection.contains("checkout", ignoreCase = true) },
            "visitors" to visitorList,
            "carts" to carts
        )
    }

    // ── SupportApi: staff and team chat ──

    private fun teamRoutes() {
        get("api/v1/admin/staff") { ok(backend.locked { staff.map { it.copy() } }) }
        get("api/v1/admin/team/channels") { ok(backend.locked { teamChannels.map { it.copy() } }) }
        get("api/v1/admin/team/channels/{channelId}/messages") { c ->
            val channel = c.params[0]
            val me = c.user!!.id
            ok(backend.locked {
                if (channel.startsWith("staff_")) {
                    val other = channel.removePrefix("staff_").toLong()
                    teamMessages.filter { it.recipientId != null && setOf(it.senderId, it.recipientId) == setOf(me, other) }
                } else {
                    teamChannels.first { it.id == channel }
                    teamMessages.filter { it.channelId == channel && it.recipientId == null }
                }.map { it.copy() }
            })
        }
        post("api/v1/admin/team/messages") { c ->
            val msg = backend.locked {
                val m = gson.fromJson(c.body, TeamMessageRec::class.java)
                m.id = "tm${teamMessages.size + 1}"
                m.createdAt = backend.now()
                if (c.body.get("senderId") == null) m.senderId = c.user!!.id
                if (m.channelId.startsWith("staff_") && m.recipientId == null) {
                    m.recipientId = m.channelId.removePrefix("staff_").toLong()
                }
                if (m.recipientId == null) {
                    val channel = teamChannels.first { it.id == m.channelId }
                    channel.lastMessage = m.message
                    channel.lastMessageAt = m.createdAt
                }
                teamMessages.add(m)
                m.copy()
            }
            val signal = JsonObject()
            signal.addProperty("type", "TEAM_MESSAGE")
            signal.addProperty("sessionId", 0)
            signal.addProperty("senderId", "staff_${msg.senderId}")
            signal.addProperty("senderName", msg.senderName)
            val topic = msg.recipientId?.let { "/topic/staff/$it/signal" } ?: "/topic/admin/signals"
            backend.broker.publish(topic, signal.toString(), null)
            ok(msg, "Message sent")
        }
    }

    companion object {
        val ORDER_STATUSES = setOf("PENDING", "PROCESSING", "SHIPPED", "OUT_FOR_DELIVERY", "DELIVERED", "CANCELLED")
    }
}
