// Stands in for the ua.naiksoftware.stomp library (STOMP client), which our registries do not serve.
package ua.naiksoftware.stomp.dto

/** State change of a StompClient's connection. */
class LifecycleEvent(val type: Type, val exception: Exception? = null) {
    enum class Type { OPENED, CLOSED, ERROR }
}
