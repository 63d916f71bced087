/*
 * Posts an incoming-call alert through NotificationHelper and inspects it with Robolectric's
 * shadow NotificationManager: the notification has the call category, its accept action holds a
 * PendingIntent for MainActivity carrying the call extras, and cancelCallAlert takes it down
 * again.
 */
package com.peldatix.admin.core.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NotificationHelperTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun callAlertAcceptOpensMainActivityWithCallExtrasAndCancelRemovesIt() {
        val helper = NotificationHelper(context)
        helper.showIncomingCallAlert(callerName = "سارة", isVideo = true, sessionId = 42L)

        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // single() also asserts that exactly one notification was posted.
        val alert = notifications.allNotifications.single()
        assertEquals(Notification.CATEGORY_CALL, alert.category)
        // The accept action is found by its title, and savedIntent is the Intent wrapped in its
        // PendingIntent.
        val accept = shadowOf(alert.actions.single { it.title == "قبول" }.actionIntent).savedIntent
        assertEquals("com.peldatix.admin.MainActivity", accept.component?.className)
        assertTrue(accept.getBooleanExtra("EXTRA_INCOMING_CALL", false))
        // The 0L default makes a missing extra fail instead of matching.
        assertEquals(42L, accept.getLongExtra("EXTRA_CALL_SESSION_ID", 0L))
        assertTrue(accept.getBooleanExtra("EXTRA_IS_VIDEO", false))
        assertEquals("سارة", accept.getStringExtra("EXTRA_CALLER_NAME"))
        assertTrue(accept.getBooleanExtra("EXTRA_AUTO_ACCEPT", false))

        helper.cancelCallAlert()
        // After cancelling, no notification of any kind remains.
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
