/*
 * Tests SupportCallService together with the signed-in app on a phone-sized screen.
 * customerCallsWithTheAppInTheBackground moves the activity to a given lifecycle state, creates
 * the service, waits for its subscription, sends session 1's call request and returns the call
 * notification; sent reads back the signals of one type that the backend stored from the app.
 * launchCall locks the keyguard, runs a start call and launches whatever activity that call
 * started. Tests cover ringing timeout, staff calls, decline and accept from the alert, the
 * full-screen intent, outgoing calls, a repeated accept, the speaker and proximity sensor, ticket
 * and order alerts, and restarts on boot and task removal.
 */
package com.peldatix.admin.core.notification

import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.peldatix.admin.RunningApp
import com.peldatix.admin.core.receiver.BootReceiver
import com.peldatix.admin.presentation.call.CallActivity
import com.peldatix.admin.presentation.support.SupportInboxScreenTest.Companion.CUSTOMER_OFFER
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.util.ReflectionHelpers.callInstanceMethod

/** On a phone-sized screen, so the call screens' buttons are on it. */
@Config(qualifiers = "w411dp-h891dp")
class SupportCallServiceTest : RunningApp(signedIn = true) {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Null unless a test built the service, so the cleanup only destroys one that exists.
     */
    private var service: ServiceController<SupportCallService>? = null

    @After
    fun stopService() {
        service?.destroy()
    }

    /** Waits for [condition], letting the app's main thread run meanwhile. */
    private fun until(timeoutMillis: Long = 10_000, condition: () -> Boolean) =
        compose.waitUntil(timeoutMillis) { compose.waitForIdle(); condition() }

    /**
     * Filters the backend's stored chat signals by their type field.
     */
    private fun sent(type: String): List<JsonObject> = backend.stored { chatSignals.filter { it["type"].asString == type } }

    /**
     * Null when no call-category notification is showing.
     */
    private fun callAlert() = notifications.allNotifications.firstOrNull { it.category == Notification.CATEGORY_CALL }

    /** The app leaves the screen ([app] state), the service runs, and the customer of session 1 calls. */
    private fun customerCallsWithTheAppInTheBackground(app: Lifecycle.State = Lifecycle.State.CREATED): Notification {
        // The default CREATED stops the activity without destroying it; DESTROYED leaves only the
        // service.
        compose.activityRule.scenario.moveToState(app)
        service = Robolectric.buildService(SupportCallService::class.java).create()
        // The request would be missed if sent before the service subscribes.
        until { backend.subscribers("/topic/admin/support/calls") > 0 }
        backend.sendCallRequest(1, callType = "audio")
        until { callAlert() != null }
        compose.waitForIdle() // the app's own alert, posted from the main thread, is up too
        return callAlert()!!
    }

    @Test
    fun backgroundCallPostsTheAlertAndUnansweredSendsCallRejectedOnce() {
        val alert = customerCallsWithTheAppInTheBackground()
        assertEquals("Khalid Alotaibi", alert.extras.getString(Notification.EXTRA_TEXT))

        // The service times the call out on the wall clock, the inbox on the main looper's.
        until(60_000) { sent("CALL_REJECTED").isNotEmpty() }
        // Advancing the main looper by 45 s gives the inbox's own timeout the chance to fire, and
        // the sleep gives any second send time to reach the backend; exactly one CALL_REJECTED
        // must be stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45))
        Thread.sleep(1_000)
        assertEquals(1, sent("CALL_REJECTED").size)
        assertNull(callAlert())
    }

    @Test
    fun aStaffCallFromAnIdStartingWithTheUsersRingsInTheBackground() {
        // No activity remains, so only the service can raise the alert.
        compose.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        service = Robolectric.buildService(SupportCallService::class.java).create()
        until { backend.subscribers("/topic/admin/support/calls") > 0 }
        backend.sendStaffSignal(12, "STAFF_CALL_REQUEST", sessionId = 1, recipientId = "staff_1", callType = "audio")
        until { callAlert()?.extras?.getString(Notification.EXTRA_TEXT) == "Staff 12" }
    }

    @Test
    fun declineSendsCallRejected() {
        val alert = customerCallsWithTheAppInTheBackground()
        // The decline action targets the service rather than an activity.
        val decline = shadowOf(alert.actions.single { it.title == "رفض" }.actionIntent)
        assertTrue(decline.isServiceIntent)
        // Robolectric does not fire the PendingIntent, so its Intent is handed to the built
        // service as a start command.
        service!!.withIntent(decline.savedIntent).startCommand(0, 1)
        until { sent("CALL_REJECTED").any { it["sessionId"].asLong == 1L } }
        assertNull(callAlert())
    }

    @Test
    fun acceptOpensTheCallInTheApp() {
        val alert = customerCallsWithTheAppInTheBackground()
        val accept = shadowOf(alert.actions.single { it.title == "قبول" }.actionIntent).savedIntent
        // Delivered to the running activity, on its own intent (the scenario knows it by that).
        compose.activityRule.scenario.onActivity {
            // onNewIntent is protected, so it is called by reflection with the activity's own
            // intent plus the accept extras.
            callInstanceMethod<Unit>(it, "onNewIntent", ClassParameter.from(Intent::class.java, Intent(it.intent).putExtras(accept)))
        }
        // Resuming lets the call screen compose and run.
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        until { sent("CALL_ACCEPTED").any { it["sessionId"].asLong == 1L } }
        // The timer showing 00:00 means the call screen is connected.
        await(hasText("00:00"))
        compose.onNodeWithText("Khalid Alotaibi").assertExists()
        assertNull(callAlert())
    }

    @Test
    fun fullScreenIntentOpensCallActivityWhoseAcceptAnswersTheOffer() {
        // Set before the call so the screen is locked when the alert is raised.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val alert = customerCallsWithTheAppInTheBackground(Lifecycle.State.DESTROYED)
        val fullScreen = shadowOf(alert.fullScreenIntent).savedIntent
        // The full-screen intent must target CallActivity.
        assertEquals(CallActivity::class.java.name, fullScreen.component?.className)
        ActivityScenario.launch<CallActivity>(fullScreen).use {
            await(hasText("مكالمة واردة"))
            compose.onNodeWithContentDescription("قبول").performClick()
            until { sent("CALL_ACCEPTED").any { it["sessionId"].asLong == 1L } }
            until { backend.subscribers("/topic/chat/1/signal") > 0 }
            // The customer's offer is sent only after the app subscribes to the session's signal
            // topic.
            backend.sendCustomerSignal(1, "OFFER", payload = mapOf("type" to "offer", "sdp" to CUSTOMER_OFFER))
            // The app's reply is an ANSWER whose SDP carries an audio section.
            until { sent("ANSWER").any { "m=audio" in it["payload"].asJsonObject["sdp"].asString } }
        }
    }

    /** CallActivity as [start] opens it, on the locked screen Robolectric's keyguard needs for its null callback. */
    private fun launchCall(start: () -> Unit): ActivityScenario<CallActivity> {
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        start()
        // nextStartedActivity is the Intent that start issued; it is null if start opened no
        // activity.
        return ActivityScenario.launch(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anOutgoingCallShowsCallingUntilTheCalleeAcceptsThenCounts() {
        launchCall { CallActivity.startOutgoingCall(app, 3, "Lina Aldosari", isVideo = false) }.use {
            await(hasText("جارٍ الاتصال..."))
            until { backend.subscribers("/topic/chat/3/signal") > 0 }
            // The callee, staff 3, accepts on session 3.
            backend.sendStaffSignal(3, "CALL_ACCEPTED", sessionId = 3)
            await(hasText("00:00"))
            // Past the ringing timeout the call is still on and counting (00:4x)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46))
            compose.onNodeWithText("00:4", substring = true).assertExists()
        }
    }

    @Test
    fun anUnansweredOutgoingCallEndsAfter45Seconds() {
        launchCall { CallActivity.startOutgoingCall(app, 3, "Lina Aldosari", isVideo = false) }.use {
            await(hasText("جارٍ الاتصال..."))
            // With nothing accepting, 45 s on the main looper's clock must end the call with
            // END_CALL for session 3.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45))
            until { sent("END_CALL").any { it["sessionId"].asLong == 3L } }
        }
    }

    @Test
    fun anAcceptDeliveredAgainKeepsTheConnectedCallRunning() {
        // autoAccept brings the call straight to the connected timer.
        launchCall { CallActivity.startIncomingCall(app, 1, "Khalid Alotaibi", isVideo = false, autoAccept = true) }.use { call ->
            await(hasText("00:00"))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
            // The same intent delivered again after 12 s; one more second gives 00:13, matching
            // "00:1", while a restarted timer would show 00:01.
            call.onActivity { callInstanceMethod<Unit>(it, "onNewIntent", ClassParameter.from(Intent::class.java, Intent(it.intent))) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Still counting on (00:1x), not again from 00:00
            compose.onNodeWithText("00:1", substring = true).assertExists()
        }
    }

    @Test
    fun turningTheSpeakerBackOnInAVideoCallStopsTheProximitySensor() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        // Without a proximity sensor there is nothing for the call to register a listener on.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY))
        launchCall { CallActivity.startIncomingCall(app, 1, "Khalid Alotaibi", isVideo = true, autoAccept = true) }.use {
            await(hasText("00:00"))
            compose.onNodeWithContentDescription("مكبر الصوت").performClick()
            // The first tap registers one proximity listener and the second removes it.
            assertEquals(1, sensors.listeners.size)
            compose.onNodeWithContentDescription("مكبر الصوت").performClick()
            assertTrue(sensors.listeners.isEmpty())
        }
    }

    @Test
    fun newTicketAndOrderEventPostTheirNotifications() {
        // Waits for subscriptions on both topics before the backend creates the chat and the
        // order.
        until { backend.subscribers("/topic/admin/support") > 0 && backend.subscribers("/topic/admin/events") > 0 }
        backend.openChat("Noura")
        backend.placeOrder("Noura", "noura@customer.example", mapOf(1L to 1))
        until {
            // Checks by title, whatever other notifications are present.
            notifications.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }
                .containsAll(listOf("New Chat Ticket / تذكرة جديدة", "Order Alert / تنبيه طلب"))
        }
    }

    @Test
    fun bootAndTaskRemovalRestartTheServiceOnlyWithAStoredSession() {
        val started = shadowOf(app)
        // Cleared so that only the receiver's start is seen.
        started.clearStartedServices()
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(SupportCallService::class.java.name, started.nextStartedService?.component?.className)

        service = Robolectric.buildService(SupportCallService::class.java).create()
        service!!.get().onTaskRemoved(null)
        // Task removal schedules an alarm whose PendingIntent starts the service in the
        // foreground.
        val restart = shadowOf(shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!.operation)
        assertTrue(restart.isForegroundService)
        assertEquals(SupportCallService::class.java.name, restart.savedIntent.component?.className)

        // With the session cleared, boot must start no service.
        compose.activity.sessionManager.clearSession()
        started.clearStartedServices()
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(started.nextStartedService)
    }
}
