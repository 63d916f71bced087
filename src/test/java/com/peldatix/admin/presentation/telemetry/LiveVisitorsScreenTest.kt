/*
 * Checks the live visitors screen, opened from the drawer before each test, against the backend's
 * stored visitors. It covers the visitors and carts tabs, the platform filter and search, a
 * refresh pushed from the backend, the WhatsApp and dial intents, and the error shown when a
 * refresh is refused.
 */
package com.peldatix.admin.presentation.telemetry

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.peldatix.admin.RunningApp
import com.peldatix.admin.presentation.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A tall screen keeps the rows of both tabs composed, so assertExists and assertDoesNotExist see
 * them without scrolling.
 */
@Config(qualifiers = "w400dp-h2000dp")
class LiveVisitorsScreenTest : RunningApp(signedIn = true) {

    @Before
    fun openFromTheDrawer() {
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNode(hasText(Screen.LiveVisitors.title) and isSelectable()).performScrollTo().performClick()
        await(hasText("Khalid Alotaibi"))
    }

    /**
     * Tab labels carry counts, so they are matched on a part of the label; isSelectable leaves out
     * other text that holds the same part.
     */
    private fun tab(label: String) = compose.onNode(hasText(label, substring = true) and isSelectable()).performClick()

    @Test
    fun visitorsAndCartsShowWithTheirPlatformsAndTotals() {
        compose.onNodeWithText("تطبيق أندرويد").assertExists()
        // The backend gives a visitor's cart count as the sum of item quantities and the total as
        // the sum of subtotals: here that is 2 items for 1240.0.
        compose.onNodeWithText("🛒 2 في السلة (1240.0 ر.س)").assertExists()
        compose.onNodeWithText("Visitor").assertExists()
        compose.onNodeWithText("الموقع الإلكتروني").assertExists()
        compose.onNodeWithText("1240.0 ر.س").assertExists()

        tab("السلات (")
        compose.onNodeWithText("2 × Royal Oud 100ml (1240.0 ر.س)").assertExists()
        compose.onNodeWithText("🛒 2 • الإجمالي 1240.0 ر.س").assertExists()
        // The carts tab lists only visitors with a non-empty cart, so Visitor is absent.
        compose.onNodeWithText("Visitor").assertDoesNotExist()
    }

    @Test
    fun platformFilterAndSearchNarrowTheVisitors() {
        tab("📱 التطبيق")
        compose.onNodeWithText("Khalid Alotaibi").assertExists()
        compose.onNodeWithText("Visitor").assertDoesNotExist()

        tab("🌐 متصفح الويب")
        compose.onNodeWithText("Visitor").assertExists()
        compose.onNodeWithText("Khalid Alotaibi").assertDoesNotExist()

        tab("👥 الكل")
        // The search is typed in lower case and still finds the capitalised name.
        compose.onNode(hasSetTextAction()).performTextInput("khalid")
        compose.onNodeWithText("Khalid Alotaibi").assertExists()
        compose.onNodeWithText("Visitor").assertDoesNotExist()
    }

    @Test
    fun aCartSignalFromTheBackendRefreshesTheList() {
        // The signal is sent only after the app listens on /topic/admin/signals.
        compose.waitUntil(10_000) { backend.subscribers("/topic/admin/signals") > 0 }
        backend.visitorBrowses("Reem Alzahrani", "reem@customer.example", platform = "WEB_MOBILE", cart = mapOf(1L to 1))
        await(hasText("Reem Alzahrani"))
        // "الموقع من الجوال" (mobile website) is the label for WEB_MOBILE.
        compose.onNodeWithText("الموقع من الجوال").assertExists()
    }

    @Test
    fun whatsAppAndDialStartWithTheVisitorsNumber() {
        val activity = shadowOf(compose.activity)
        compose.onNodeWithContentDescription("واتساب Khalid Alotaibi").performClick()
        val whatsApp = activity.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, whatsApp.action)
        // The visitor's number follows phone= with its plus sign kept, and the prefilled message
        // follows text=.
        assertTrue(whatsApp.dataString!!.startsWith("https://api.whatsapp.com/send?phone=+966500000010&text="))

        tab("السلات (")
        compose.onNodeWithContentDescription("واتساب Khalid Alotaibi").performClick()
        // From the carts tab, the prefilled message carries the cart total.
        assertTrue(activity.nextStartedActivity.data!!.getQueryParameter("text")!!.contains("1240.0"))
        compose.onNodeWithContentDescription("اتصال Khalid Alotaibi").performClick()
        val dial = activity.nextStartedActivity
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:+966500000010"), listOf(dial.action, dial.dataString))
    }

    @Test
    fun aRefusedRefreshShowsTheError() {
        // With no stored tokens, the backend answers the refresh with 401.
        backend.stored { tokens.clear() }
        compose.onNodeWithContentDescription("تحديث").performClick()
        await(hasText("تعذر جلب بيانات المتصلين"))
    }
}
