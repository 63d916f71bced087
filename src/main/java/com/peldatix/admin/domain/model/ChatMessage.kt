/*
 * Holds one chat message, whose id and timestamp may be of any type, and derives display values
 * from it: the text to show, whether the support side sent it, and a clock time.
 */
package com.peldatix.admin.domain.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class ChatMessage(
    val id: Any? = null,
    val sessionId: Long = 0,
    val senderId: Long = 0,
    val userId: Long? = null,
    val senderType: String? = "customer",
    val receiverId: Long? = null,
    val content: String? = null,
    val message: String? = null,
    val senderName: String? = null,
    val timestamp: Any? = null,
    val readStatus: Boolean = false,
    val status: String? = null
) {
    // Prefer content, fall back to message
    val text: String get() = if (!content.isNullOrBlank()) content else if (!message.isNullOrBlank()) message else ""

    /**
     * True for a senderType of support or admin in any letter case; a null senderType gives false.
     */
    val isSupport: Boolean get() = senderType.equals("support", ignoreCase = true) ||
                                    senderType.equals("admin", ignoreCase = true)

    // Time of the message as HH:mm, empty if unknown
    val formattedTime: String get() {
        val ts = parseTimestamp(timestamp)
        // A parsed value of zero or less yields an empty string; otherwise it is formatted in the
        // device's default time zone.
        return if (ts > 0) SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ts)) else ""
    }
}
