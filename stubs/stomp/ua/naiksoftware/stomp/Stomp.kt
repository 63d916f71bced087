// Stands in for the ua.naiksoftware.stomp library (STOMP client), which our registries do not serve.
package ua.naiksoftware.stomp

import okhttp3.OkHttpClient

/** Builds STOMP clients that talk to a broker over OkHttp's WebSocket. */
object Stomp {
    enum class ConnectionProvider { OKHTTP }

    private val okHttpClient by lazy { OkHttpClient() }

    /** [connectHttpHeaders] go on the WebSocket handshake request. */
    @JvmStatic
    fun over(provider: ConnectionProvider, uri: String, connectHttpHeaders: Map<String, String>?): StompClient =
        StompClient(okHttpClient, uri, connectHttpHeaders.orEmpty())
}
