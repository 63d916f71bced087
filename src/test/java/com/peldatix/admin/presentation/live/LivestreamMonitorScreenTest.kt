/*
 * Drives the live monitor screen against the app's test backend. Each test opens the monitor from
 * its dashboard tile and waits until the realtime connection reports connected. The backend then
 * starts or ends a live room, posts a comment, or holds an order tied to a room, and the test
 * checks that the screen follows. Several checks also read the backend's stored records, so a test
 * proves what the screen sent as well as what it shows.
 */
package com.peldatix.admin.presentation.live

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToKey
import com.peldatix.admin.RunningApp
import com.peldatix.admin.presentation.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * Fixes the screen at 400 by 820 dp, so the rows that fit without scrolling stay the same from run
 * to run.
 */
@Config(qualifiers = "w400dp-h820dp")
class LivestreamMonitorScreenTest : RunningApp(signedIn = true) {

    /** Opens the monitor from its dashboard tile once the live events can arrive. */
    private fun openMonitor() {
        section(Screen.LiveMonitor).performScrollTo().performClick()
        await(hasText("Watch week"))
        // Events the backend sends before the realtime connection is up would never reach the
        // screen, so every test waits here before it triggers any.
        until { compose.activity.realtimeManager.connectionState.value }
    }

    /**
     * Polls for up to ten seconds and lets Compose go idle before each check, so recompositions
     * caused by the latest event are applied before the condition is read.
     */
    private fun until(check: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); check() }

    @Test
    fun liveRoomsShowAndFollowTheStartedAndEndedEvents() {
        openMonitor()
        // While any room is live, the list holds only live rooms, so the recorded room stays
        // absent; the last test shows the fallback.
        compose.onNodeWithText("Oud evening (recorded)").assertDoesNotExist()
        val started = backend.startLiveRoom("Perfume night")
        await(hasText("Perfume night"))
        backend.endLiveRoom(started.id)
        // The end event arrives asynchronously, so the test waits until no node carries the room's
        // title instead of asserting at once.
        until { compose.onAllNodes(hasText("Perfume night")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aSelectedRoomShowsTheStandInsInsightsAndPinsAProduct() {
        // The paid order is tied to room 1 before the monitor opens, so room 1's insights already
        // include it.
        backend.placeOrder("Mona", "mona@customer.example", mapOf(2L to 1), paid = true, liveRoomId = 1)
        openMonitor()
        compose.onNodeWithText("Watch week").performClick()
        // The expected revenue is summed from the stored orders of room 1 and printed with two
        // decimals; for example, a total of 120.5 must appear as "120.50".
        val revenue = backend.stored { orders.filter { it.liveRoomId == 1L }.sumOf { it.totalAmount } }
        await(hasText("%.2f".format(revenue)))
        compose.onNodeWithText(backend.stored { liveRooms.first { it.id == 1L }.likesCount }.toString()).assertExists()

        // The catalogue comes by a request of its own, which may land after the insights.
        until { runCatching { compose.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey(2L) }.isSuccess }
        // The Pin button is picked by a sibling naming the product with id 2, because every
        // catalogue row has its own Pin button.
        compose.onNode(hasText("Pin") and hasAnySibling(hasText("Royal Oud 100ml"))).performClick()
        await(hasText("Pinned") and hasAnySibling(hasText("Royal Oud 100ml")))
        // The room's stored product id becoming 2 shows that the pin reached the backend, not just
        // the screen's label.
        assertEquals(2L, backend.stored { liveRooms.first { it.id == 1L }.productId })

        compose.onNodeWithContentDescription("Back").performClick()
        // The missing Likes label shows that the room's insights closed, while the room list
        // stays.
        compose.onNodeWithText("Likes").assertDoesNotExist()
        compose.onNodeWithText("Watch week").assertExists()
    }

    @Test
    fun mutingAnAuthorHidesTheirCommentsAndEndingTheWatchedRoomClosesIt() {
        openMonitor()
        compose.onNodeWithText("Watch week").performClick()
        // Posts as user 10 into room 1, the room this test is watching.
        backend.commentInLiveRoom(1, 10, "Khalid Alotaibi", "Is it waterproof?")
        await(hasText("Is it waterproof?"))
        compose.onNodeWithContentDescription("Mute Khalid Alotaibi").performClick()
        // The comment disappears as soon as the mute is tapped, before the backend has confirmed
        // anything.
        compose.onNodeWithText("Is it waterproof?").assertDoesNotExist()
        // Waits until the backend stores the mute, so the next comment from user 10 is sent only
        // after the mute has taken effect.
        until { backend.stored { participants.first { it.roomId == 1L && it.userId == 10L }.isMuted } }
        backend.commentInLiveRoom(1, 10, "Khalid Alotaibi", "Hello?")
        backend.commentInLiveRoom(1, 11, "Noura Alshehri", "Lovely colour")
        await(hasText("Lovely colour"))
        // The other author's later comment showing first gives the muted author's comment time to
        // arrive, so its absence means it was hidden.
        compose.onNodeWithText("Hello?").assertDoesNotExist()

        // With no live room left the list falls back to every stored room.
        backend.endLiveRoom(1)
        await(hasText("Oud evening (recorded)"))
        // The watched room's comments disappear along with it, showing that the room's view closed
        // when its room ended.
        compose.onNodeWithText("Lovely colour").assertDoesNotExist()
    }
}
