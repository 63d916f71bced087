/*
 * Connects a RealtimeManager to ShopBackend and checks that a live-room comment and the room's end
 * arrive on commentAddedFlow and livestreamEndedFlow. The backend is started and its URL published
 * as a system property while the test instance is built, and after each test the manager is
 * disconnected, the backend stopped and the property cleared.
 */
package com.peldatix.admin.core.network

import com.peldatix.backend.ShopBackend
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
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
class RealtimeManagerTest {
    /**
     * Declared before manager, so the property is already set when the manager is constructed.
     */
    private val backend = ShopBackend().start().also { System.setProperty("peldatix.backend", it.baseUrl) }
    private val manager = RealtimeManager()

    @After
    fun stop() {
        manager.disconnect()
        backend.stop()
        System.clearProperty("peldatix.backend")
    }

    @Test
    fun liveCommentAndRoomEndArriveOnTheirFlows() = runBlocking {
        manager.connect()
        // Waits for connectionState to report true before anything is sent.
        withTimeout(15_000) { manager.connectionState.first { it } }
        // UNDISPATCHED makes both collectors start on the calling thread at once, so they are
        // collecting before the backend emits.
        val comment = async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { manager.commentAddedFlow.first() }
        val ended = async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { manager.livestreamEndedFlow.first() }
        backend.commentInLiveRoom(1, 10, "Khalid", "Is it waterproof?")
        backend.endLiveRoom(1)
        assertEquals("Is it waterproof?", withTimeout(10_000) { comment.await() }.getString("content"))
        // The end event carries the room id as a Long, here room 1.
        assertEquals(1L, withTimeout(10_000) { ended.await() })
    }
}
