/*
 * UI tests of MainActivity started with the admin's session already saved by RunningApp, so the
 * app opens straight on the dashboard. They cover moving between sections through dashboard tiles
 * and the drawer, the settings screen with fingerprint registration and a sign-out that persists
 * across recreation, the web console's authorised load, and a staff call reaching the notification
 * shade. section() finds a tile or screen title while ignoring the drawer entry, which is always
 * composed.
 */
package com.peldatix.admin

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.espresso.Espresso.pressBack
import com.peldatix.admin.presentation.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivitySignedInTest : RunningApp(signedIn = true) {

    @Test
    fun storedSessionOpensTheDashboardWhoseTileOpensItsSection() {
        compose.onNodeWithText("Total revenue").assertIsDisplayed()
        // Clicking the tile opens the section; the same matcher then finds the screen title, and
        // the dashboard's label must be gone.
        section(Screen.ImageStudio).performScrollTo().performClick()
        section(Screen.ImageStudio).assertIsDisplayed()
        compose.onNodeWithText("Total revenue").assertDoesNotExist()
    }

    @Test
    fun settingsShowsTheUserRegistersTheFingerprintAndSignsOut() {
        compose.onNodeWithContentDescription("Settings").performClick()
        val user = backend.stored { users.first { it.email == ADMIN } }
        compose.onNodeWithText("${user.firstName} ${user.lastName}").assertIsDisplayed()
        compose.onNodeWithText(ADMIN).assertIsDisplayed()
        // Only the first role is checked.
        compose.onNodeWithText(user.roles[0]).assertIsDisplayed()

        // onNode requires a single toggleable node, so this breaks if the settings screen gains
        // another switch.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        await(isToggleable() and isOn())
        val app = compose.activity.sessionManager
        // The backend keys biometric registrations by token, so the token the app stored must map
        // to a record holding this device id and email.
        val registered = backend.stored { biometricTokens[app.getBiometricToken()] }!!
        assertEquals(listOf(app.getDeviceId(), ADMIN), listOf(registered["deviceId"], registered["email"]))

        compose.onNodeWithText("Sign out").performScrollTo().performClick()
        await(hasText("Sign in"))
        // Recreating the activity makes it read the session from storage again; the sign-in form
        // reappearing shows that sign-out was persisted, not just shown.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("Sign in").assertIsDisplayed()
        assertFalse(storedSession().isUserLoggedIn.value)
    }

    @Test
    fun webConsoleCarriesTheTokenAndTheDrawerOpensTheBarcodeStudio() {
        section(Screen.WebConsole).performScrollTo().performClick()
        compose.waitForIdle()
        // The WebView is located by walking the view tree, since it sits inside the compose
        // hierarchy.
        val web = shadowOf(compose.activity.window.decorView.webView())
        assertEquals(BuildConfig.ADMIN_DASHBOARD_URL, web.lastLoadedUrl)
        // The only extra header is the bearer token that RunningApp saved before launch.
        assertEquals(mapOf("Authorization" to "Bearer $token"), web.lastAdditionalHttpHeaders)

        pressBack()
        compose.onNodeWithContentDescription("Menu").performClick()
        // Here isSelectable picks the drawer entry rather than a tile, the reverse of section().
        compose.onNode(hasText(Screen.BarcodeStudio.title) and isSelectable()).performScrollTo().performClick()
        section(Screen.BarcodeStudio).assertIsDisplayed()
        compose.onNodeWithText("Total revenue").assertDoesNotExist()
    }

    @Test
    fun aCallFromStaffWhoseIdStartsWithTheUsersRings() {
        // The signal would be lost if sent before the app subscribes to user 1's private topic.
        compose.waitUntil(10_000) { backend.subscribers("/topic/staff/1/signal") > 0 }
        // Sender id 12 begins with the user's id 1; the alert must still name the sender.
        backend.sendStaffSignal(12, "STAFF_CALL_REQUEST", sessionId = 1, recipientId = "staff_1", callType = "audio")
        val notifications = shadowOf(compose.activity.getSystemService(NotificationManager::class.java))
        compose.waitUntil(10_000) {
            // Idling the main looper lets a notification posted from the main thread appear before
            // it is checked.
            shadowOf(Looper.getMainLooper()).idle()
            notifications.allNotifications.any { it.category == Notification.CATEGORY_CALL && it.extras.getString(Notification.EXTRA_TEXT) == "Staff 12" }
        }
    }

    /**
     * Depth-first search returning the first WebView, or null when the tree holds none.
     */
    private fun View.webView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).webView() } }
}
