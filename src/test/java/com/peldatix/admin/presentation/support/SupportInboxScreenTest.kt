/*
 * Runs the signed-in app's support inbox against the in-process backend, with the test acting as
 * the customer through backend calls such as openChat, sendCustomerMessage, sendCustomerSignal and
 * sendCallRequest. Each test checks two sides: what the screen shows, read from the Compose
 * semantics tree, and what the backend stored, read inside backend.stored. Before the backend
 * publishes to a topic, the tests wait until the app subscribes to it, so nothing is published
 * while the app is not listening. Some tests wrap a step in backend.hold and backend.release on a
 * path, which sets when the server answers it. Robolectric's shadows take the place of the system
 * picker and the main looper's clock.
 */
package com.peldatix.admin.presentation.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import com.google.gson.JsonObject
import com.peldatix.admin.RunningApp
import com.peldatix.admin.core.notification.NotificationHelper
import com.peldatix.admin.presentation.navigation.Screen
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.util.ReflectionHelpers.callInstanceMethod

/** On a phone-sized screen, so the call overlay's buttons are on it. */
@Config(qualifiers = "w411dp-h891dp")
class SupportInboxScreenTest : RunningApp(signedIn = true) {

    /**
     * Read again from the stored users on each access. The app sends its TYPING senderId as
     * "admin_" plus this id, and a claimed session's adminId must equal it.
     */
    private val adminId get() = backend.stored { users.first { it.email == ADMIN }.id }

    private fun openInbox() {
        // Selectable nodes that carry the inbox title are left out, so the tap lands on the first
        // other node with that title, scrolled into view first.
        compose.onAllNodes(hasText(Screen.SupportInbox.title) and !isSelectable()).onFirst().performScrollTo().performClick()
        // The awaited name belongs to session 1's customer, so seeing it means the session list
        // has loaded.
        await(hasText("Khalid Alotaibi"))
    }

    private fun openChat(name: String, sessionId: Long) {
        compose.onNodeWithText(name).performClick()
        // Once the chat's signal topic has a subscriber, the app is listening for that session, so
        // signals the test sends next cannot be published ahead of it.
        compose.waitUntil(10_000) { backend.subscribers("/topic/chat/$sessionId/signal") > 0 }
    }

    /** Waits for [condition], letting the app's main thread run meanwhile. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    /**
     * Read fresh on each call, so callers poll it inside until or waitUntil. It keeps the stored
     * signals whose "type" field equals the given type.
     */
    private fun sentSignals(type: String): List<JsonObject> =
        backend.stored { chatSignals.filter { it["type"].asString == type } }

    /**
     * fetchSemanticsNodes asserts no count, so this returns 0 instead of failing when nothing
     * matches.
     */
    private fun count(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().size

    private fun reply(text: String) {
        // onNode needs exactly one match, so the message field must be the only node with a
        // set-text action.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        // The content description means "Send".
        compose.onNodeWithContentDescription("إرسال").performClick()
    }

    /** Picks a picture of [bytes] to send, as the system's picker hands it back. */
    private fun pickPicture(bytes: ByteArray) {
        // The file is written to the activity's cache directory, and its file Uri is returned
        // below as the picker's result.
        val picture = File(compose.activity.cacheDir, "picked.png").apply { writeBytes(bytes) }
        // The content description means "Send picture". The tap starts an activity for a result,
        // which Robolectric records instead of launching.
        compose.onNodeWithContentDescription("إرسال صورة").performClick()
        val shadow = shadowOf(compose.activity)
        // Takes the recorded launch with its request code; the result below must carry that code
        // to reach the launcher that started it.
        val picker = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        compose.runOnUiThread {
            // dispatchResult belongs on the main thread. Dispatching through the activity's
            // registry with the recorded request code delivers RESULT_OK and the Uri to the
            // waiting launcher.
            compose.activity.activityResultRegistry.dispatchResult(picker.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        }
    }

    /** The customer of [sessionId] calls; the admin accepts. */
    private fun acceptCallOf(sessionId: Long) {
        // The request goes out only after the app listens on the calls topic.
        until { backend.subscribers("/topic/admin/support/calls") > 0 }
        backend.sendCallRequest(sessionId, callType = "audio")
        // "مكالمة واردة" is the incoming-call text and "قبول" is the accept button.
        await(hasText("مكالمة واردة"))
        compose.onNodeWithContentDescription("قبول").performClick()
        // The call timer reading 00:00 shows that the accepted call is under way.
        await(hasText("00:00"))
    }

    /**
     * A new customer's session must arrive while the inbox is open and sort above the stored
     * session. When opened, it must show its first message and then the live ones. Opening it must
     * also reset its stored unread count to zero and send a MESSAGE_READ signal.
     */
    @Test
    fun newCustomerChatComesFirstAndOpensWithTheCustomersMessages() {
        openInbox()
        // The new session is opened only after the inbox listens on /topic/admin/support, so its
        // notice reaches the app.
        until { backend.subscribers("/topic/admin/support") > 0 }
        val session = backend.openChat("Noura", firstMessage = "أين طلبي؟")
        await(hasText("Noura"))
        // A smaller top in root coordinates is higher on the screen, so the new session's row must
        // sit above session 1's.
        assertTrue(
            compose.onNodeWithText("Noura").getUnclippedBoundsInRoot().top <
                compose.onNodeWithText("Khalid Alotaibi").getUnclippedBoundsInRoot().top
        )

        openChat("Noura", session.id)
        await(hasText("أين طلبي؟"))
        backend.sendCustomerMessage(session.id, "هل من جديد؟")
        await(hasText("هل من جديد؟"))
        // The same text again is a second message.
        backend.sendCustomerMessage(session.id, "هل من جديد؟")
        // await passes as soon as one node matches, so the second copy is counted explicitly.
        compose.waitUntil(10_000) { count(hasText("هل من جديد؟")) == 2 }
        // The store keeps unreadCount as a Long, hence 0L. The backend's read endpoint sets it to
        // 0.
        until { backend.stored { chatSessions.first { it.id == session.id }.unreadCount == 0L } }
        until { sentSignals("MESSAGE_READ").isNotEmpty() }
    }

    /**
     * A reply typed in session 1 must be stored with senderType "support", shown with the sent
     * mark "تم الإرسال", and must put the signed-in admin on the session.
     */
    @Test
    fun replyReachesTheBackendAndShowsAsSent() {
        openInbox()
        openChat("Khalid Alotaibi", 1)
        // As a person does: the chat's history shows before replying, so its load can't drop the reply.
        await(hasText("Hello, I ordered a watch."))
        compose.onNode(hasSetTextAction()).performTextInput("طلبك في الطريق")
        compose.onNodeWithContentDescription("إرسال").performClick()

        // Polls the stored messages until this exact reply appears for session 1 from the support
        // side.
        until { backend.stored { chatMessages.any { it.sessionId == 1L && it.content == "طلبك في الطريق" && it.senderType == "support" } } }
        await(hasText("طلبك في الطريق"))
        await(hasContentDescription("تم الإرسال"))
        // Replying claims an unassigned chat.
        until { backend.stored { chatSessions.first { it.id == 1L }.adminId } == adminId }
    }

    /**
     * Picking a picture in session 1 must upload its bytes, store a message whose content is an
     * [IMAGE:...] tag naming the uploaded file's URL, and show the attached-picture mark "صورة
     * مرفقة".
     */
    @Test
    fun imageReplyUploadsAndShows() {
        openInbox()
        openChat("Khalid Alotaibi", 1)
        await(hasText("Hello, I ordered a watch."))
        pickPicture(byteArrayOf(1, 2, 3))

        // The backend's upload answers with baseUrl plus "/uploads/<n>/<name>", so the stored
        // message carries that address.
        until { backend.stored { chatMessages.any { it.sessionId == 1L && it.content.startsWith("[IMAGE:${backend.baseUrl}/uploads/") } } }
        // contentEquals compares the bytes; == on arrays would compare references.
        assertTrue(backend.stored { uploads.values.any { it.bytes.contentEquals(byteArrayOf(1, 2, 3)) } })
        await(hasContentDescription("صورة مرفقة"))
    }

    /**
     * Two identical replies sent while the backend holds their requests must both be stored and
     * both shown, not merged into one.
     */
    @Test
    fun sameReplyTwiceBeforeTheServerAnswersShowsTwice() {
        openInbox()
        openChat("Khalid Alotaibi", 1)
        await(hasText("Hello, I ordered a watch."))
        // Holding the path leaves both sends waiting for an answer.
        backend.hold("/support/messages")
        reply("حسنا")
        reply("حسنا")
        // The server answers one send, then the other.
        backend.release("/support/messages")
        // "قيد الإرسال" marks a reply that is still sending. Fewer than two marks means the first
        // answer was handled before the second is released.
        until { count(hasContentDescription("قيد الإرسال")) < 2 }
        backend.release("/support/messages")
        // Two stored messages with the same content show that the backend kept the two sends
        // apart.
        until { backend.stored { chatMessages.count { it.content == "حسنا" } } == 2 }
        // The customer's next message reaches the chat after both replies.
        backend.sendCustomerMessage(1, "شكرا")
        await(hasText("شكرا"))
        // The count is taken after the customer's message shows, so a later message must neither
        // drop a reply nor show one twice.
        assertEquals(2, count(hasText("حسنا")))
    }

    /**
     * A picture picked in session 1 whose upload is held must still go to session 1 after the
     * admin goes back and opens session 2.
     */
    @Test
    fun pictureGoesToTheChatItWasPickedInAfterAnotherChatOpens() {
        openInbox()
        openChat("Khalid Alotaibi", 1)
        await(hasText("Hello, I ordered a watch."))
        // Holding the upload keeps it in flight while the open chat changes.
        backend.hold("/support/upload")
        pickPicture(byteArrayOf(4, 5, 6))
        // The content description means "Back".
        compose.onNodeWithContentDescription("رجوع").performClick()
        openChat("Guest", 2)
        await(hasText("Is the oud in stock?"))
        backend.release("/support/upload")

        until { backend.stored { chatMessages.any { it.content.startsWith("[IMAGE:") } } }
        // single fails on zero or several matches, so exactly one image message exists, and it
        // must belong to session 1.
        assertEquals(1L, backend.stored { chatMessages.single { it.content.startsWith("[IMAGE:") }.sessionId })
    }

    /**
     * A MESSAGE_READ for session 2 must not mark the replies in the open session 1 as read.
     */
    @Test
    fun anotherChatsReadReceiptLeavesTheOpenChatsTicks() {
        // The call keeps the Guest's chat signals coming after it ends.
        acceptCallOf(2)
        compose.onNodeWithContentDescription("إنهاء").performClick()
        // Waits for the stored END_CALL, so the call is over before the inbox opens.
        until { sentSignals("END_CALL").isNotEmpty() }
        openInbox()
        openChat("Khalid Alotaibi", 1)
        await(hasText("Hello, I ordered a watch."))
        reply("طلبك في الطريق")
        // The sent mark shows that the reply's answer has landed, so any read mark after this
        // would come from the signal.
        await(hasContentDescription("تم الإرسال"))

        backend.sendCustomerSignal(2, "MESSAGE_READ")
        // Relayed after the receipt on the same connection, so it shows once that is handled.
        backend.sendCustomerSignal(1, "TYPING")
        await(hasText("العميل يكتب الآن..."))
        // "مقروءة" is the read mark, and none may show in session 1.
        assertEquals(0, count(hasContentDescription("مقروءة")))
    }

    /**
     * The customer's typing shows the typing line, and the admin's typing sends a TYPING signal
     * tagged with the admin's id and the session.
     */
    @Test
    fun customerTypingShowsAndTheAdminsTypingIsSent() {
        openInbox()
        openChat("Khalid Alotaibi", 1)
        backend.sendCustomerSignal(1, "TYPING")
        await(hasText("العميل يكتب الآن..."))

        // A single letter is enough to make the app send its own TYPING.
        compose.onNode(hasSetTextAction()).performTextInput("ل")
        until { sentSignals("TYPING").any { it["senderId"].asString == "admin_$adminId" && it["sessionId"].asLong == 1L } }
    }

    /**
     * Tapping "استلام المحادثة" must store the admin on session 1 and then hide the button.
     */
    @Test
    fun assigningStoresTheAdmin() {
        openInbox()
        openChat("Khalid Alotaibi", 1)
        compose.onNodeWithText("استلام المحادثة").performClick()
        until { backend.stored { chatSessions.first { it.id == 1L }.adminId } == adminId }
        // Polls for no matching nodes, because the button goes away only after the assignment
        // lands.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("استلام المحادثة")).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * A video call request rings without the inbox being opened first. Accepting sends
     * CALL_ACCEPTED and answers the customer's SDP offer with an ANSWER. Ending sends END_CALL and
     * closes the call screen.
     */
    @Test
    fun customerCallRingsAcceptAnswersTheOfferAndEndSendsEndCall() {
        until { backend.subscribers("/topic/admin/support/calls") > 0 }
        backend.sendCallRequest(1, callType = "video")
        await(hasText("مكالمة واردة"))
        compose.onNodeWithContentDescription("قبول").performClick()
        until { sentSignals("CALL_ACCEPTED").any { it["sessionId"].asLong == 1L } }
        await(hasText("00:00"))

        // No chat was opened, so accepting the call is what subscribes the app to session 1's
        // signals; the offer is sent only after that.
        until { backend.subscribers("/topic/chat/1/signal") > 0 }
        backend.sendCustomerSignal(1, "OFFER", payload = mapOf("type" to "offer", "sdp" to CUSTOMER_OFFER))
        // The answer's payload is a JSON object whose sdp must carry an audio section to match the
        // offer's.
        until { sentSignals("ANSWER").any { "m=audio" in it["payload"].asJsonObject["sdp"].asString } }

        compose.onNodeWithContentDescription("إنهاء").performClick()
        until { sentSignals("END_CALL").any { it["sessionId"].asLong == 1L } }
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("إنهاء")).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * A ring for session 1 must still time out after session 2's call is accepted and ended on the
     * same connection.
     */
    @Test
    fun ringingTimesOutAfterAnotherChatsCallIsAcceptedAndEnded() {
        openInbox()
        openChat("Khalid Alotaibi", 1)
        until { backend.subscribers("/topic/admin/support/calls") > 0 }
        backend.sendCallRequest(1, callType = "audio")
        await(hasText("مكالمة واردة"))
        backend.sendCustomerSignal(2, "CALL_ACCEPTED")
        backend.sendCustomerSignal(2, "END_CALL")
        // Relayed after those on the same connection, so it shows once they are handled.
        backend.sendCustomerSignal(1, "TYPING")
        await(hasText("العميل يكتب الآن..."))

        // Advances the main looper's clock by 45 seconds and runs the delayed tasks due by then,
        // which must include the ring's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45))
        compose.waitUntil(10_000) { count(hasText("مكالمة واردة")) == 0 }
    }

    /**
     * Destroying the activity during an accepted call must clear the device's call flag and send
     * END_CALL for the session.
     */
    @Test
    fun closingTheAppInACallEndsIt() {
        acceptCallOf(1)
        compose.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        // Asserted right after the destroy with no wait, so the flag must be cleared during the
        // destroy itself.
        assertFalse(NotificationHelper.isCallActiveOnDevice())
        compose.waitUntil(10_000) { sentSignals("END_CALL").any { it["sessionId"].asLong == 1L } }
    }

    /**
     * A new intent carrying a session id and a name must open that session's chat in the running
     * activity.
     */
    @Test
    fun openSessionIntentOpensThatChat() {
        // The launch intent with the notification's extras: the test's scenario knows its activity
        // by the intent it holds.
        val intent = Intent(compose.activity.intent)
            .putExtra("EXTRA_OPEN_SESSION_ID", 2L)
            .putExtra("EXTRA_CUSTOMER_NAME", "Guest")
        // As the system hands a notification's intent to the running activity.
        compose.activityRule.scenario.onActivity { callInstanceMethod<Unit>(it, "onNewIntent", ClassParameter.from(Intent::class.java, intent)) }
        // "جلسة #2" is the chat header for session 2.
        await(hasText("جلسة #2"))
        await(hasText("Is the oud in stock?"))
    }

    /**
     * The SDP lines end in CRLF, as SDP requires. The call test looks for the same m=audio line
     * type in the app's answer.
     */
    companion object {
        /** A customer's offer of one audio section, as their WebRTC engine writes it. */
        const val CUSTOMER_OFFER = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=sendrecv\r\n"
    }
}
