/*
 * Tests the staff directory, opened from the navigation drawer and ready once the first channel's
 * message shows. The tests cover channel posts and direct messages, late channel answers forced
 * with backend holds, and failed sends after the backend stops. They also cover a reload triggered
 * by another account posting over HTTP, image attachments from a faked picker result, and the
 * payroll dialog for an allowed and a locked role. A final test covers the call button, which
 * starts a call activity that publishes a call request. Waits idle the main looper by hand,
 * because some results are posted to it.
 */
package com.peldatix.admin.presentation.staff

import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.JsonParser
import com.peldatix.admin.RunningApp
import com.peldatix.admin.domain.model.User
import com.peldatix.admin.presentation.call.CallActivity
import com.peldatix.admin.presentation.navigation.Screen
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StaffDirectoryScreenTest : RunningApp(signedIn = true) {

    private fun openStaffDirectory() {
        compose.onNodeWithContentDescription("Menu").performClick()
        // The drawer entry is matched as selectable, and its title comes from
        // Screen.StaffDirectory, so other text with the same words is not picked.
        compose.onNode(hasText(Screen.StaffDirectory.title) and isSelectable()).performScrollTo().performClick()
        await(hasText("Morning all"))
    }

    /** Waits for [check], letting the main looper run what the app posted to it meanwhile. */
    private fun until(check: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); check() }

    /** Whether [check] still holds once a late answer has had [millis] to land. */
    private fun stillAfter(millis: Long, check: () -> Boolean) =
        runCatching { compose.waitUntil(millis) { shadowOf(Looper.getMainLooper()).idle(); !check() } }.isFailure

    /**
     * Reads the current nodes once without waiting, which lets it serve as a condition for until
     * and stillAfter.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun send(text: String) {
        // Assumes the message box is the only editable field on screen.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription("إرسال").performClick()
    }

    private fun findInDirectory(query: String) {
        compose.onNodeWithText("دليل الموظفين").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(query)
    }

    @Test
    fun channelsAndStaffShowAndAChannelPostIsStoredAndShown() {
        openStaffDirectory()
        // The channel label carries more text than its name, so it is matched by substring.
        compose.onNode(hasText("Support desk", substring = true)).performClick()
        await(hasText("Session 1 needs a reply"))
        send("Restock shelf 4")
        until {
            // The stored post carries the signed-in user's full name as its sender, showing that
            // the app filled it in from the session.
            backend.stored { teamMessages.any { it.channelId == "support-desk" && it.message == "Restock shelf 4" && it.senderName == "Sara Alharbi" } }
        }
        compose.onNodeWithText("Restock shelf 4").assertIsDisplayed()

        // Searches the directory by a department word, which keeps one staff member and drops
        // another.
        findInDirectory("خدمة")
        await(hasText("Lina Aldosari"))
        compose.onNodeWithText("Omar Alqahtani").assertDoesNotExist()
    }

    @Test
    fun aDirectMessageGoesToTheStaffChannel() {
        openStaffDirectory()
        compose.onNodeWithText("المحادثات المباشرة").performClick()
        // Sara's (empty) conversation is asked for again and answers late, after Lina is picked.
        backend.hold("/api/v1/admin/team/channels/staff_1/messages")
        compose.onNodeWithText("Sara").performClick()
        compose.onNodeWithText("Lina").performClick()
        await(hasText("Can I offer a discount?"))
        backend.release("/api/v1/admin/team/channels/staff_1/messages")
        // stillAfter is true only if the waited-for change never happened in 3 seconds, so the
        // late, empty answer did not wipe the conversation now shown.
        assertTrue(stillAfter(3_000) { shows("Can I offer a discount?") })
        send("Yes, up to 10%")
        until {
            // The direct channel is named after the recipient, staff_3 for id 3, and the stored
            // message carries that recipient id.
            backend.stored { teamMessages.any { it.channelId == "staff_3" && it.recipientId == 3L && it.message == "Yes, up to 10%" } }
        }
        compose.onNodeWithText("Yes, up to 10%").assertIsDisplayed()
    }

    @Test
    fun aLateAnswerOfTheChannelLeftDoesNotReplaceTheOneSelected() {
        openStaffDirectory()
        backend.hold("/api/v1/admin/team/channels/general/messages")
        compose.onNodeWithText("General").performClick()
        compose.onNode(hasText("Support desk", substring = true)).performClick()
        await(hasText("Session 1 needs a reply"))
        backend.release("/api/v1/admin/team/channels/general/messages")
        // The released answer belongs to the channel left behind, so its message must stay off
        // screen for the whole 3 seconds.
        assertTrue(stillAfter(3_000) { !shows("Morning all") })
    }

    @Test
    fun aChannelPostThatFailsToSendIsTakenBackWithAnError() {
        openStaffDirectory()
        // Stopping the backend makes the send request fail.
        backend.stop()
        send("Restock shelf 4")
        await(hasText("تعذّر إرسال الرسالة", substring = true))
        // The post shown before the request answered is taken back once it fails.
        compose.onNodeWithText("Restock shelf 4").assertDoesNotExist()
    }

    @Test
    fun aDirectMessageThatFailsToSendIsTakenBackWithAnError() {
        openStaffDirectory()
        compose.onNodeWithText("المحادثات المباشرة").performClick()
        backend.stop()
        send("Yes, up to 10%")
        await(hasText("تعذّر إرسال الرسالة", substring = true))
        compose.onNodeWithText("Yes, up to 10%").assertDoesNotExist()
    }

    @Test
    fun aTeamSignalFromTheBackendReloadsTheOpenChannel() {
        openStaffDirectory()
        // The signal would be missed before the app subscribes to the topic, so the test waits for
        // a subscriber before posting.
        until { backend.subscribers("/topic/admin/signals") > 0 }
        // Lina posts from her own device.
        val post = Request.Builder().url("${backend.baseUrl}/api/v1/admin/team/messages")
            .header("Authorization", "Bearer ${backend.tokenFor("support@peldatix.example")}")
            .post("""{"channelId":"general","senderName":"Lina Aldosari","message":"Pallets arrived"}""".toRequestBody("application/json".toMediaType()))
            .build()
        // Posts through a separate HTTP client with another account's token; execute blocks until
        // the answer arrives, and close releases it.
        OkHttpClient().newCall(post).execute().close()
        await(hasText("Pallets arrived"))
    }

    @Test
    fun anAttachedImageIsUploadedAndPostedToTheChannel() {
        openStaffDirectory()
        val image = Uri.parse("content://media/external/images/7")
        shadowOf(compose.activity.contentResolver).registerInputStream(image, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        compose.onNodeWithContentDescription("إرفاق صورة").performClick()
        val activity = shadowOf(compose.activity)
        // Answers the picker with RESULT_OK and the registered image URI, as if a user had chosen
        // it.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(image))
        until { backend.stored { teamMessages.any { it.channelId == "general" && it.type == "IMAGE" } } }
        // The last stored message is the image post just made, and its media URL points at the
        // upload.
        val url = backend.stored { teamMessages.last().mediaUrl }!!
        // The upload is keyed by path, so the base URL is stripped before looking it up, and its
        // bytes must match the three registered ones.
        assertEquals(listOf<Byte>(1, 2, 3), backend.stored { uploads.getValue(url.removePrefix(backend.baseUrl)).bytes.toList() })
        await(hasText("صورة مرفقة"))
    }

    @Test
    fun aPayrollRoleUpdatesABonusAndDisbursesAPayslip() {
        openStaffDirectory()
        findInDirectory("Omar")
        compose.onNodeWithContentDescription("الرواتب").performClick()
        // The payroll dialog has loaded once the bank name appears.
        await(hasText("Bank B"))
        // The dialog's scrollable content, which the later buttons must be scrolled into.
        val dialog = compose.onNode(hasScrollToNodeAction() and hasAnyAncestor(isDialog()))
        dialog.performScrollToNode(hasText("Update"))
        compose.onNodeWithText("Update").performClick()
        // Sets the bonus to 750, which changes the net pay checked at the end.
        compose.onNode(hasText("Bonus (QAR)") and hasSetTextAction()).performTextReplacement("750")
        dialog.performScrollToNode(hasText("Save Compensation"))
        compose.onNodeWithText("Save Compensation").performClick()
        dialog.performScrollToNode(hasText("Disburse Salary"))
        compose.onNodeWithText("Disburse Salary").performClick()
        // The payslip is for the month it is paid in.
        dialog.performScrollToNode(hasText(SimpleDateFormat("MMMM yyyy", Locale.forLanguageTag("ar-u-nu-latn")).format(Date()), substring = true))
        // The empty-payslip text is gone, so a payslip was added by the disbursement.
        compose.onNodeWithText("لا توجد قسائم رواتب بعد").assertDoesNotExist()
        // The payslip pays the updated net: 9000 base + 750 bonus - 200 deduction.
        compose.onNodeWithText("9550.0").assertExists()
    }

    @Test
    fun aPlainRoleGetsTheLockMessage() {
        // Replaces the session with a SUPPORT-only user before opening, so payroll shows its lock
        // instead of the data.
        compose.activity.sessionManager.saveSession(
            backend.tokenFor("support@peldatix.example"),
            User(3, "support@peldatix.example", "Lina", "Aldosari", listOf("SUPPORT"))
        )
        openStaffDirectory()
        findInDirectory("Omar")
        compose.onNodeWithContentDescription("الرواتب").performClick()
        await(hasText("🔒", substring = true))
        compose.onNodeWithText("Bank B").assertDoesNotExist()
    }

    @Test
    fun theCallButtonOpensAnOutgoingCallAndSendsTheStaffCallRequest() {
        openStaffDirectory()
        findInDirectory("Lina")
        compose.onNodeWithContentDescription("اتصال صوتي").performClick()
        // The call button starts the call screen directly, and Robolectric records the intent it
        // used.
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(CallActivity::class.java.name, intent.component?.className)
        // The defaults passed here are the opposite of the expected values (0, video true,
        // outgoing false), so a missing extra fails the check.
        assertEquals(
            listOf(3L, "Lina Aldosari", false, true),
            listOf(intent.getLongExtra("EXTRA_CALL_SESSION_ID", 0), intent.getStringExtra("EXTRA_CALLER_NAME"),
                intent.getBooleanExtra("EXTRA_IS_VIDEO", true), intent.getBooleanExtra("EXTRA_IS_OUTGOING", false))
        )

        // Robolectric's keyguard refuses the null callback CallActivity passes unless the screen is locked.
        shadowOf(compose.activity.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        // Runs the recorded intent through a real CallActivity lifecycle up to resumed, which is
        // when it sends its request.
        val call = Robolectric.buildActivity(CallActivity::class.java, intent).setup()
        // The call request is published to the recipient's signal topic, id 3.
        until { backend.published("/topic/staff/3/signal").isNotEmpty() }
        val request = JsonParser.parseString(backend.published("/topic/staff/3/signal").first()).asJsonObject
        assertEquals(
            listOf("STAFF_CALL_REQUEST", "staff_3", "staff_1", "audio"),
            listOf("type", "recipientId", "senderId", "callType").map { request.get(it).asString }
        )
        // The payload must carry a non-blank session description, so the request includes an
        // offer.
        assertTrue(request.getAsJsonObject("payload").get("sdp").asString.isNotBlank())
        // Tears the activity down so it does not outlive the test.
        call.pause().stop().destroy()
    }
}
