/*
 * Runs the signed-in app's support rooms screen against the in-process backend. Rooms are either
 * started on the backend or created through the screen's dialog. The category chips sort them by
 * the bracketed tag at the front of a room's title. joinTechnicalRoom gives most tests a joined
 * AUDIO room under the technical support chip, and the tests then act in that room and read the
 * stored room and participants back through backend.stored.
 */
package com.peldatix.admin.presentation.support

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.peldatix.admin.RunningApp
import com.peldatix.admin.presentation.navigation.Screen
import com.peldatix.backend.LiveRoomRec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SupportRoomsScreenTest : RunningApp(signedIn = true) {

    /**
     * The bracketed tag "الدعم الفني" (technical support) is what places this room under that
     * chip.
     */
    private val title = "[الدعم الفني] Router help"

    private fun openRooms() {
        compose.onNodeWithContentDescription("Menu").performClick()
        // Drawer items are selectable, so this picks the drawer entry over any other node with the
        // screen's title.
        compose.onNode(hasText(Screen.SupportRooms.title) and isSelectable()).performScrollTo().performClick()
        section(Screen.SupportRooms).assertIsDisplayed()
    }

    /** Opens the rooms, keeps the technical support ones and joins the only one there. */
    private fun joinTechnicalRoom(): LiveRoomRec {
        val room = backend.startLiveRoom(title, type = "AUDIO")
        openRooms()
        // The chip filters the list; "Watch week" lies outside this category, so it must be gone.
        compose.onNodeWithText("الدعم الفني").performClick()
        await(hasText(title))
        compose.onNodeWithText("Watch week").assertDoesNotExist()
        click("Join")
        // Leave appears only once the room is joined.
        await(hasText("Leave"))
        return room
    }

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun storedRoom(id: Long) = backend.stored { liveRooms.first { it.id == id }.copy() }

    /**
     * User 1 is the signed-in agent here, so this checks whether the agent is stored as a
     * participant of the room.
     */
    private fun hostIsIn(id: Long) = backend.stored { participants.any { it.roomId == id && it.userId == 1L } }

    /**
     * A room created through the dialog must be stored with its chosen category as a bracketed
     * title prefix, along with its type and countries, and must be listed under that category
     * only.
     */
    @Test
    fun createdRoomIsStoredTaggedAndListedUnderItsCategory() {
        // Broadcasts are support rooms only when their title says so.
        backend.startLiveRoom("Flash sale", type = "BROADCAST")
        backend.startLiveRoom("Support desk", type = "BROADCAST")
        openRooms()
        await(hasText("Watch week"))
        compose.onNodeWithText("Support desk").assertExists()
        compose.onNodeWithText("Flash sale").assertDoesNotExist()
        compose.onNodeWithContentDescription("New room").performClick()
        compose.onNodeWithText("Title").performTextInput("Router help")
        // The dialog's category chips stand over the list's, which carry the same labels.
        compose.onAllNodesWithText("صالة المبيعات").onLast().performClick()
        compose.onNodeWithText("MEETING").performScrollTo().performClick()
        compose.onNodeWithText("KW").performScrollTo().performClick()
        compose.onNodeWithText("Create").performClick()
        await(hasText("Leave"))

        val room = backend.stored { liveRooms.last().copy() }
        // The three values are compared as one list, so a failure shows them all at once.
        assertEquals(listOf("[صالة المبيعات] Router help", "MEETING", listOf("KW")), listOf(room.title, room.type, room.availableCountries))
        click("Leave")
        compose.onNodeWithText("صالة المبيعات").performClick()
        await(hasText(room.title))
        compose.onNodeWithText("Watch week").assertDoesNotExist()
        compose.onNodeWithText("الدعم الفني").performClick()
        compose.onNodeWithText(room.title).assertDoesNotExist()
        // "خدمة العملاء" (customer service) is the category that lists Watch week.
        compose.onNodeWithText("خدمة العملاء").performClick()
        compose.onNodeWithText("Watch week").assertIsDisplayed()
    }

    @Test
    fun aRefusedCreationShowsTheErrorAndJoinsNothing() {
        openRooms()
        await(hasText("Watch week"))
        // The session has ended on the server, so the room is refused (401).
        backend.stored { tokens.clear() }
        compose.onNodeWithContentDescription("New room").performClick()
        compose.onNodeWithText("Title").performTextInput("Router help")
        compose.onNodeWithText("Create").performClick()
        await(hasText("Failed creating room"))
        // No Leave button means that nothing was joined.
        compose.onNodeWithText("Leave").assertDoesNotExist()
    }

    /**
     * A participant who joins on the backend must show after the screen's first poll, and muting
     * them must be stored.
     */
    @Test
    fun joiningShowsTheParticipantsFromTheStandInAndMutesOne() {
        val room = joinTechnicalRoom()
        backend.joinLiveRoom(room.id, 10, "Khalid Alotaibi")
        // Until the first poll, five seconds after joining, only the agent is listed.
        compose.onNodeWithText("PARTICIPANTS (1)").assertExists()
        // Advances the main looper by those five seconds so that the poll runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        await(hasText("Khalid Alotaibi"))
        compose.onNodeWithText("Sara Alharbi").assertExists()
        compose.onNodeWithText("Customer One").assertDoesNotExist()

        compose.onNodeWithContentDescription("Mute Khalid Alotaibi").performScrollTo().performClick()
        await(hasContentDescription("Unmute Khalid Alotaibi"))
        // The backend's mute endpoint stores isMuted from the request, defaulting to true.
        assertTrue(backend.stored { participants.first { it.roomId == room.id && it.userId == 10L }.isMuted })
    }

    @Test
    fun liveCommentAndOwnMessageShowInTheRoomChat() {
        val room = joinTechnicalRoom()
        // The comment is sent only once the app's realtime connection is up, so it cannot go out
        // before the app listens.
        compose.waitUntil(10_000) { compose.activity.realtimeManager.connectionState.value }
        compose.waitForIdle()
        backend.commentInLiveRoom(room.id, 10, "Khalid Alotaibi", "Is the router covered?")
        await(hasText("Is the router covered?"))
        // A comment for the next room id. It is checked only after the agent's own message shows,
        // which gives it time to arrive.
        backend.commentInLiveRoom(room.id + 1, 10, "Khalid Alotaibi", "Another room")

        compose.onNodeWithText("Message the room").performScrollTo().performTextInput("Yes, two years")
        compose.onNodeWithContentDescription("Send").performClick()
        await(hasText("Yes, two years"))
        compose.onNodeWithText("Another room").assertDoesNotExist()
    }

    @Test
    fun pinningAProductShowsItPinnedAndUnpinningHidesIt() {
        val room = joinTechnicalRoom()
        compose.onNodeWithContentDescription("Catalogue").performClick()
        // The backend lists products newest first, so the first Pin below belongs to the product
        // with the highest id.
        val product = backend.stored { products.maxBy { it.id }.copy() }
        await(hasText("${product.name} · ${product.price}"))
        compose.onAllNodesWithText("Pin")[0].performScrollTo().performClick()
        await(hasText("PINNED PRODUCT"))
        compose.onNodeWithText(product.name).assertExists()
        assertEquals(product.id, storedRoom(room.id).productId)

        click("Unpin")
        compose.onNodeWithText("PINNED PRODUCT").assertDoesNotExist()
    }

    @Test
    fun leavingAndJoiningAgainWorks() {
        val room = joinTechnicalRoom()
        // Waits until the agent is stored as a participant, so the check after leaving cannot
        // already be true.
        compose.waitUntil(10_000) { hostIsIn(room.id) }
        click("Leave")
        await(hasText("Join"))
        compose.waitUntil(10_000) { !hostIsIn(room.id) }

        click("Join")
        await(hasText("Leave"))
        compose.waitUntil(10_000) { hostIsIn(room.id) }
    }

    @Test
    fun closingRemovesTheRoomFromTheLiveRooms() {
        val room = joinTechnicalRoom()
        click("Close room")
        await(hasText("No open rooms"))
        // The backend lists only LIVE or ACTIVE rooms, so ENDED keeps this room off the list.
        assertEquals("ENDED", storedRoom(room.id).status)
        compose.onNodeWithText(title).assertDoesNotExist()
    }
}
