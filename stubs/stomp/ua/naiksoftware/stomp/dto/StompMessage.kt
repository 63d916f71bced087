// Stands in for the ua.naiksoftware.stomp library (STOMP client), which our registries do not serve.
package ua.naiksoftware.stomp.dto

/** A frame received from the server; callers read its body. */
class StompMessage internal constructor(
    internal val command: String,
    internal val headers: List<StompHeader>,
    val payload: String
) {
    internal fun findHeader(key: String): String? = headers.firstOrNull { it.key == key }?.value
}
