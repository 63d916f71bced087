// Stand-in for the shop's backend (which does not exist here): the records it keeps in memory.
// Field names are the wire names the app reads; every field has a default, so Gson keeps the
// defaults when the data file leaves one out.
package com.peldatix.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** A user account; password, deviceVerification and verifiedDevices never leave the server. */
data class UserRec(
    var id: Long = 0,
    var email: String = "",
    var password: String = "",
    var firstName: String? = null,
    var lastName: String? = null,
    var roles: MutableList<String> = mutableListOf(),
    var deviceVerification: Boolean = false,
    var verifiedDevices: MutableSet<String> = mutableSetOf()
)

data class CategoryRec(
    var id: Long = 0,
    var name: String = "",
    var nameAr: String? = null,
    var slug: String? = null,
    var description: String? = null,
    var imageUrl: String? = null,
    var active: Boolean = true,
    var showInMenu: Boolean = true,
    var showOnHome: Boolean = false,
    var productCount: Int = 0
)

data class ProductRec(
    var id: Long = 0,
    var name: String = "",
    var nameAr: String? = null,
    var nameEn: String? = null,
    var description: String? = null,
    var price: Double = 0.0,
    var compareAtPrice: Double? = null,
    var quantity: Int = 0,
    var sku: String? = null,
    var active: Boolean = true,
    var featured: Boolean = false,
    var categoryId: Long? = null,
    var categoryName: String? = null,
    var primaryImageUrl: String? = null,
    var images: List<String>? = null,
    var videoUrl: String? = null,
    var availableCountries: List<String>? = null,
    var approvalStatus: String = "APPROVED",
    var countryCode: String? = null,
    var rejectionReason: String? = null
)

data class OrderItemRec(
    var id: Long = 0,
    var productId: Long = 0,
    var productName: String? = null,
    var price: Double = 0.0,
    var quantity: Int = 1
)

data class OrderRec(
    var id: Long = 0,
    var orderNumber: String = "",
    var status: String = "PENDING",
    var totalAmount: Double = 0.0,
    var paymentStatus: String = "PENDING",
    var customerName: String? = null,
    var customerEmail: String? = null,
    var createdAt: String = "",
    var items: MutableList<OrderItemRec> = mutableListOf(),
    var trackingNumber: String? = null,
    var note: String? = null,
    var liveRoomId: Long? = null
)

data class ChatSessionRec(
    var id: Long = 0,
    var customerId: Long = 0,
    var customerName: String? = null,
    var customerEmail: String? = null,
    var customerAvatarUrl: String? = null,
    var needsAdminReview: Boolean = true,
    var status: String = "OPEN",
    var lastActive: Long = 0,
    var createdAt: Long = 0,
    var unreadCount: Long = 0,
    var adminId: Long? = null,
    var relatedOrderId: Long? = null,
    var relatedProductId: Long? = null,
    var lastMessage: String? = null,
    var lastMessageSender: String? = null
)

data class ChatMessageRec(
    var id: Long = 0,
    var sessionId: Long = 0,
    var senderId: Long = 0,
    var userId: Long? = null,
    var senderType: String = "customer",
    var receiverId: Long? = null,
    var content: String = "",
    var message: String = "",
    var senderName: String? = null,
    var timestamp: Long = 0,
    var readStatus: Boolean = false,
    var status: String = "SENT"
)

/** Staff as the directory shows them; payroll is passed on as the data file gives it. */
data class StaffRec(
    var id: Long = 0,
    var name: String = "",
    var email: String = "",
    var phone: String = "",
    var role: String = "",
    var roleDisplayName: String = "",
    var department: String = "",
    var avatarUrl: String? = null,
    var isOnline: Boolean = false,
    var status: String = "OFFLINE",
    var lastActiveAt: String? = null,
    var payroll: JsonElement? = null
)

data class TeamChannelRec(
    var id: String = "",
    var name: String = "",
    var description: String = "",
    var type: String = "CHANNEL",
    var memberCount: Int = 0,
    var unreadCount: Int = 0,
    var lastMessage: String = "",
    var lastMessageAt: String? = null
)

data class TeamMessageRec(
    var id: String = "",
    var channelId: String = "general",
    var senderId: Long = 0,
    var senderName: String = "",
    var senderRole: String = "",
    var senderAvatar: String? = null,
    var recipientId: Long? = null,
    var message: String = "",
    var type: String = "TEXT",
    var mediaUrl: String? = null,
    var createdAt: String = ""
)

data class LiveRoomRec(
    var id: Long = 0,
    var title: String = "",
    var description: String? = null,
    var coverImage: String? = null,
    var thumbnailUrl: String? = null,
    var hostId: Long? = null,
    var status: String = "LIVE",
    var type: String = "BROADCAST",
    var streamKey: String? = null,
    var secretCode: String? = null,
    var availableCountries: List<String>? = null,
    var titleAr: String? = null,
    var titleEn: String? = null,
    var viewCount: Int = 0,
    var productId: Long? = null,
    var categoryId: Long? = null,
    var isPublic: Boolean = true,
    var showInProductPage: Boolean = true,
    var showInGallery: Boolean = true,
    var videoUrl: String? = null,
    var durationSeconds: Int? = null,
    var likesCount: Int = 0
)

data class ParticipantRec(
    var id: Long = 0,
    var roomId: Long = 0,
    var userId: Long = 0,
    var userName: String = "",
    var avatarUrl: String? = null,
    var role: String = "GUEST",
    var isMuted: Boolean = false,
    var isBanned: Boolean = false
)

data class LiveCommentRec(
    var id: String = "",
    var roomId: Long = 0,
    var userId: Long = 0,
    var userName: String = "",
    var content: String = "",
    var timestamp: Long = 0
)

data class VendorApplicationRec(
    var id: Long = 0,
    var userId: Long = 0,
    var userEmail: String? = null,
    var userName: String? = null,
    var businessName: String = "",
    var businessNameAr: String? = null,
    var businessType: String? = null,
    var commercialRegistration: String = "",
    var taxNumber: String = "",
    var countryCode: String = "SA",
    var city: String? = null,
    var address: String? = null,
    var phoneNumber: String? = null,
    var websiteUrl: String? = null,
    var crDocumentUrl: String? = null,
    var taxDocumentUrl: String? = null,
    var idDocumentUrl: String? = null,
    var bankName: String? = null,
    var bankAccountNumber: String? = null,
    var status: String = "PENDING",
    var rejectionReason: String? = null,
    var createdAt: String = ""
)

data class CartItemRec(
    var productId: Long = 0,
    var productName: String = "",
    var productImage: String? = null,
    var sku: String? = null,
    var quantity: Int = 1,
    var price: Double = 0.0,
    var subtotal: Double = 0.0,
    var attributes: String? = null
)

/** One visitor on the shop's app or site; its cart, when not empty, is an active cart. */
data class VisitorRec(
    var id: String = "",
    var userId: Long? = null,
    var userName: String = "",
    var userEmail: String = "",
    var userPhone: String = "",
    var avatarUrl: String? = null,
    var platform: String = "WEB_DESKTOP",
    var platformDisplayName: String = "",
    var device: String = "",
    var ipAddress: String = "",
    var location: String = "",
    var currentSection: String = "",
    var isOnline: Boolean = true,
    var lastActive: String = "",
    var cartId: Long = 0,
    var cart: MutableList<CartItemRec> = mutableListOf(),
    var cartUpdatedAt: String = ""
)

/** A file stored by the upload path and served back at its URL. */
class UploadRec(val path: String, val contentType: String, val bytes: ByteArray)

/** Everything the stand-in backend holds. The data file has this shape (uploads aside). */
class ShopData {
    var users: MutableList<UserRec> = mutableListOf()
    var categories: MutableList<CategoryRec> = mutableListOf()
    var products: MutableList<ProductRec> = mutableListOf()
    var orders: MutableList<OrderRec> = mutableListOf()
    var chatSessions: MutableList<ChatSessionRec> = mutableListOf()
    var chatMessages: MutableList<ChatMessageRec> = mutableListOf()
    var staff: MutableList<StaffRec> = mutableListOf()
    var teamChannels: MutableList<TeamChannelRec> = mutableListOf()
    var teamMessages: MutableList<TeamMessageRec> = mutableListOf()
    var liveRooms: MutableList<LiveRoomRec> = mutableListOf()
    var participants: MutableList<ParticipantRec> = mutableListOf()
    var liveComments: MutableList<LiveCommentRec> = mutableListOf()
    /** Frames the app sent to live rooms (`/app/live/...`), as relayed to `/topic/live/{id}`. */
    @Transient var liveSignals: MutableList<com.google.gson.JsonObject> = mutableListOf()
    var vendorApplications: MutableList<VendorApplicationRec> = mutableListOf()
    var visitors: MutableList<VisitorRec> = mutableListOf()
    /** Biometric registrations: biometricToken to the registration body. */
    var biometricTokens: MutableMap<String, Map<String, String?>> = mutableMapOf()
    @Transient var uploads: MutableMap<String, UploadRec> = mutableMapOf()
    /** Signals staff sent over `/app/chat.signal`, in order (what the customers' side was sent). */
    @Transient var chatSignals: MutableList<JsonObject> = mutableListOf()
    /** Device codes sent by "email": email to the last code. */
    @Transient var sentDeviceCodes: MutableMap<String, String> = mutableMapOf()
    /** Bearer tokens handed out: token to user id. */
    @Transient var tokens: MutableMap<String, Long> = mutableMapOf()
    @Transient private var issuedIds: MutableMap<String, Long> = mutableMapOf()

    /** The next id of [kind] above [currentMax] and above any id handed out before (deleted ones too). */
    fun nextId(kind: String, currentMax: Long?): Long {
        val id = maxOf(currentMax ?: 0, issuedIds[kind] ?: 0) + 1
        issuedIds[kind] = id
        return id
    }
}
