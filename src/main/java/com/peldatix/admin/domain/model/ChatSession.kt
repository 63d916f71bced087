/*
 * Holds one chat session's summary and derives the strings a session list shows: a customer name,
 * a preview of the last message and a clock time, each recomputed on every read.
 */
package com.peldatix.admin.domain.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class ChatSession(
    val id: Long = 0,
    val customerId: Long = 0,   // negative for guest sessions
    val customerName: String? = null,
    val customerEmail: String? = null,
    val customerAvatarUrl: String? = null,
    val needsAdminReview: Boolean = false,
    val status: String? = "OPEN",
    val lastActive: Any? = null,
    val createdAt: Any? = null,
    val unreadCount: Long = 0,
    val adminId: Long? = null,
    val relatedOrderId: Long? = null,
    val relatedProductId: Long? = null,
    val lastMessage: String? = null,
    val lastMessageSender: String? = null
) {
    // Best available display name
    val displayCustomerName: String get() = when {
        !customerName.isNullOrBlank() -> customerName
        // Uses the part of the email before the first @.
        !customerEmail.isNullOrBlank() -> customerEmail.substringBefore("@")
        // Guest ids are negative, so -12 reads as Guest (#12); zero falls through to the generic
        // label.
        customerId < 0 -> "Guest (#${-customerId})"
        customerId > 0 -> "Customer #$customerId"
        else -> "Customer"
    }

    // Preview text for the last message
    val displayLastMessage: String get() = when {
        lastMessage.isNullOrBlank() -> "انقر لبدء المحادثة والتواصل الفوري..."
        // Tagged messages show a fixed label instead of the raw tag; other text is shown as is.
        lastMessage.startsWith("[VOICE:") -> "🎤 تسجيل صوتي من العميل"
        lastMessage.startsWith("[IMAGE:") -> "🖼️ صورة مرفقة من العميل"
        lastMessage.startsWith("[PRODUCT:") -> "🛍️ استفسار عن منتج في المتجر"
        else -> lastMessage
    }

    // Last activity time, falling back to creation time
    val displayTime: String get() {
        // createdAt is used only when lastActive is null.
        val ts = parseTimestamp(lastActive ?: createdAt)
        return if (ts > 0) SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ts)) else ""
    }
}
