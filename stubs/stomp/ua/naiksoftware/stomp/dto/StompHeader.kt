// Stands in for the ua.naiksoftware.stomp library (STOMP client), which our registries do not serve.
package ua.naiksoftware.stomp.dto

/** One STOMP frame header. */
class StompHeader(val key: String, val value: String)
