/*
 * Drives the live broadcast studio of the signed-in app against ShopBackend. goLive types the
 * title, taps the toggle and the KW option, and starts the broadcast. The tests then follow the
 * effects in the backend's stored rooms, participants and signals. They cover creating and ending
 * a room while its timer runs, sending an offer to a viewer who joins, keeping out comments from
 * another room or a muted viewer, pinning a product and adding likes, and asking for camera and
 * microphone when they are missing.
 */
package com.peldatix.admin.presentation.live

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.peldatix.admin.RunningApp
import com.peldatix.admin.presentation.navigation.Screen
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Fixes the screen size, so the relative tap point used for likes maps to the same place on every
 * run.
 */
@Config(qualifiers = "w400dp-h820dp")
class LivestreamBroadcastScreenTest : RunningApp(signedIn = true) {

    /** Opens the studio from its dashboard tile and goes live; returns the stand-in's room id. */
    private fun goLive(title: String, grant: Boolean = true): Long {
        // Permissions are granted before the studio opens. Without them, starting asks for them
        // instead of going live.
        if (grant) shadowOf(compose.activity.application).grantPermissions(CAMERA, RECORD_AUDIO)
        section(Screen.LiveBroadcast).performScrollTo().performClick()
        compose.onNodeWithText("عنوان البث").performTextInput(title)
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("KW").performScrollTo().performClick()
        compose.onNodeWithText("GO LIVE NOW", substring = true).performScrollTo().performClick()
        // Without permissions no room is created, so there is no id to return.
        if (!grant) return 0
        await(hasText("LIVE"))
        // The room is found by its title, so each test uses a title of its own.
        return backend.stored { liveRooms.first { it.title == title }.id }
    }

    /**
     * Waits for Compose to go idle before each check, so requests started by the UI have been
     * sent. It times out after ten seconds.
     */
    private fun awaitStored(check: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); check() }

    @Test
    fun goingLiveCreatesTheRoomRunsTheTimerAndEndingClosesIt() {
        val id = goLive("Gold evening")
        val room = backend.stored { liveRooms.first { it.id == id }.copy() }
        // The room's countries after goLive's taps. KW is not among them.
        assertEquals(listOf("SA", "AE", "QA", "US"), room.availableCountries)
        awaitStored { backend.stored { participants.any { it.roomId == id && it.role == "HOST" } } }
        compose.onNodeWithText("Gold evening", substring = true).assertExists()

        // Moving the main looper's clock forward by two seconds takes the timer to 00:02 without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.onNodeWithText("00:02").assertExists()

        compose.onNodeWithContentDescription("End broadcast").performClick()
        awaitStored { backend.stored { liveRooms.first { it.id == id }.status == "ENDED" } }
        compose.onNodeWithText("GO LIVE NOW", substring = true).assertExists()
        compose.onNodeWithText("تم إنهاء البث المباشر بنجاح").assertExists()
    }

    @Test
    fun aJoiningViewerGetsAnOfferAndTheirCommentShowsUntilMuted() {
        val id = goLive("Oud night")
        // The viewer joins only once the studio has subscribed to the room's topic and is
        // connected, so the join is not missed.
        awaitStored { backend.subscribers("/topic/live/$id") == 1 && compose.activity.realtimeManager.connectionState.value }
        backend.joinLiveRoom(id, 10, "Khalid Alotaibi")
        // The offer is addressed to the joining viewer's id, 10.
        awaitStored { backend.stored { liveSignals.any { it["type"].asString == "OFFER" && it["targetId"].asLong == 10L } } }
        val offer = backend.stored { liveSignals.first { it["type"].asString == "OFFER" } }
        // An SDP offer opens with the version line v=0.
        assertTrue(offer["payload"].asJsonObject["sdp"].asString.startsWith("v=0"))

        backend.commentInLiveRoom(id, 10, "Khalid Alotaibi", "Is it in stock?")
        await(hasText("Is it in stock?"))
        // The Mute next to the comment. Muting also removes that viewer's comments already shown.
        compose.onAllNodes(hasText("Mute") and hasAnySibling(hasText("Is it in stock?")))[0].performClick()
        compose.onNodeWithText("Is it in stock?").assertDoesNotExist()
        awaitStored { backend.stored { participants.first { it.roomId == id && it.userId == 10L }.isMuted } }
    }

    @Test
    fun commentsOfAnotherLiveRoomAndOfAMutedViewerStayOut() {
        val id = goLive("Amber night")
        awaitStored { compose.activity.realtimeManager.connectionState.value }
        // Another room that is already live in the backend's data.
        val otherRoom = backend.stored { liveRooms.first { it.status == "LIVE" && it.id != id }.id }
        backend.commentInLiveRoom(otherRoom, 11, "Sara", "Posted in the other room")
        backend.commentInLiveRoom(id, 10, "Khalid Alotaibi", "Is it in stock?")
        await(hasText("Is it in stock?"))
        compose.onNodeWithText("Posted in the other room").assertDoesNotExist()

        compose.onAllNodes(hasText("Mute") and hasAnySibling(hasText("Is it in stock?")))[0].performClick()
        backend.commentInLiveRoom(id, 10, "Khalid Alotaibi", "Still muted?")
        backend.commentInLiveRoom(id, 11, "Sara", "Lovely colour")
        await(hasText("Lovely colour"))
        // Once the other viewer's later comment has arrived, the muted viewer's earlier one has
        // had time to arrive too and must have been dropped.
        compose.onNodeWithText("Still muted?").assertDoesNotExist()

        val burst = (1..6).map { "Burst comment $it" }
        // Viewer ids 20 to 25, each posting one comment.
        burst.forEachIndexed { i, text -> backend.commentInLiveRoom(id, 20L + i, "Viewer $i", text) }
        await(hasText(burst.last()))
        // Each of the six comments can still be scrolled to, so a burst keeps every one of them in
        // the list.
        burst.forEach { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(it)) }
    }

    @Test
    fun pinningACatalogueProductShowsItsCardAndATapAddsALike() {
        val id = goLive("Perfume hour")
        compose.onNodeWithContentDescription("Products").performClick()
        // Pins the last product in the list.
        compose.onAllNodesWithText("تثبيت").onLast().performClick()
        awaitStored { backend.stored { liveRooms.first { it.id == id }.productId != null } }
        // The pinned card shows the pin mark and the name of the product that the room now stores.
        await(hasText("📌 " + backend.stored { products.first { it.id == liveRooms.first { r -> r.id == id }.productId }.name }))

        compose.onNodeWithText("❤ 0").assertExists()
        // A tap at 40% of the width and 30% of the height of the screen adds one like.
        compose.onRoot().performTouchInput { click(Offset(width * 0.4f, height * 0.3f)) }
        compose.onNodeWithText("❤ 1").assertExists()
    }

    @Test
    fun withoutCameraAndMicrophoneItAsksForThemAndStaysOffAir() {
        goLive("No camera", grant = false)
        val asked = shadowOf(compose.activity).lastRequestedPermission
        // Both permissions are asked for in one request, camera first.
        assertEquals(listOf(CAMERA, RECORD_AUDIO), asked.requestedPermissions.toList())
        // No room was created under that title.
        assertTrue(backend.stored { liveRooms.none { it.title == "No camera" } })
    }
}
