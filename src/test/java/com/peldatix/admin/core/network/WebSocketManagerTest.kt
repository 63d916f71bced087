/*
 * Tests WebSocketManager against ShopBackend, signed in as the support user with id 3. connected()
 * starts the connection and treats the backend's subscriber count on the support-calls topic as
 * the sign that it is ready. Tests check new chat sessions, messages in both directions, global
 * call signals, resubscription when the stored session changes on an open connection, and
 * reconnection after the server drops the link. Each collector is started UNDISPATCHED before the
 * backend acts, so no event is emitted ahead of collection.
 */
package com.peldatix.admin.core.network

import androidx.test.core.app.ApplicationProvider
import com.peldatix.admin.di.StorageModule
import com.peldatix.admin.domain.model.ChatMessage
import com.peldatix.admin.domain.model.User
import com.peldatix.backend.ShopBackend
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WebSocketManagerTest {
    /**
     * Field order matters: the backend starts and its URL is published before the session is saved
     * with a backend-issued token and before the manager is built.
     */
    private val backend = ShopBackend().start().also { System.setProperty("peldatix.backend", it.baseUrl) }
    private val gson = StorageModule.provideGson()
    private val sessionManager = StorageModule.provideSessionManager(ApplicationProvider.getApplicationContext(), gson)
        .apply { saveSession(backend.tokenFor("support@peldatix.example"), User(3, "support@peldatix.example", "Lina", "Aldosari")) }
    private val manager = WebSocketManager(sessionManager, gson)

    @After
    fun stop() {
        manager.disconnect()
        backend.stop()
        System.clearProperty("peldatix.backend")
    }

    /**
     * Polls every 50 ms and throws a timeout after 15 s if the check never passes.
     */
    private suspend fun until(check: () -> Boolean) = withTimeout(15_000) { while (!check()) delay(50) }

    private suspend fun connected() {
        manager.connect()
        // Requiring exactly 1 also catches a duplicate subscription.
        until { backend.subscribers("/topic/admin/support/calls") == 1 }
    }

    @Test
    fun chatOpenedByACustomerArrivesAsANewSession() = runBlocking {
        connected()
        val arrived = async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { manager.newSessionsFlow.first() }
        val opened = backend.openChat("Mona", "mona@customer.example")
        assertEquals(opened.id, withTimeout(10_000) { arrived.await() }.id)
    }

    @Test
    fun messagesGoBothWaysOnASubscribedSession() = runBlocking {
        connected()
        manager.subscribeToChatSession(1)
        // Waits until the chat topic is subscribed, so the later customer message reaches the
        // manager.
        until { backend.subscribers("/topic/chat/1") == 1 }
        manager.sendMessage(ChatMessage(sessionId = 1, senderId = 3, senderType = "support", content = "Shipped today"))
        // The outgoing message counts as sent only once it is in the backend's store.
        until { backend.stored { chatMessages.any { it.sessionId == 1L && it.content == "Shipped today" } } }
        val reply = async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { manager.messagesFlow.first() }
        backend.sendCustomerMessage(1, "Thanks!")
        assertEquals("Thanks!", withTimeout(10_000) { reply.await() }.text)
    }

    @Test
    fun customerCallRequestArrivesOnGlobalSignals() = runBlocking {
        connected()
        val signal = async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { manager.globalSignalsFlow.first() }
        backend.sendCallRequest(1, callType = "audio")
        val received = withTimeout(10_000) { signal.await() }
        // The sender name is session 1's customer, filled in on the backend's side.
        assertEquals(listOf("CALL_REQUEST", "audio", "Khalid Alotaibi"), listOf(received.type, received.callType, received.senderName))
    }

    @Test
    fun anotherStaffMemberLoggingInOnTheOpenConnectionGetsNoneOfThePreviousOnesPrivateSignals() = runBlocking {
        connected()
        // User id 3's private topic uses the "staff_" prefixed form.
        until { backend.subscribers("/topic/staff/staff_3/signal") == 1 }
        sessionManager.clearSession()
        // Swapping the session on the open connection must move the private subscription to the
        // new user id 1 and leave both forms of user 3's topic with no subscribers.
        sessionManager.saveSession(backend.tokenFor("admin@peldatix.example"), User(1, "admin@peldatix.example", "Sara", "Alharbi"))
        until { backend.subscribers("/topic/staff/1/signal") == 1 }
        assertEquals(listOf(0, 0), listOf(backend.subscribers("/topic/staff/3/signal"), backend.subscribers("/topic/staff/staff_3/signal")))
    }

    @Test
    fun reconnectsByItselfWhenTheServerDropsTheConnection() = runBlocking {
        connected()
        backend.dropStompConnections()
        // connectionState must first report the drop before the manager resubscribes by itself.
        withTimeout(10_000) { manager.connectionState.first { !it } }
        until { backend.subscribers("/topic/admin/support") == 1 }
        val arrived = async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { manager.newSessionsFlow.first() }
        // A chat opened after the reconnect must still arrive as a new session.
        assertEquals(backend.openChat("Guest").id, withTimeout(10_000) { arrived.await() }.id)
    }
}
