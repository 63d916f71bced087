/*
 * Exercises the shipping hub of the signed-in app against ShopBackend's seeded orders and drivers.
 * The tests open the hub from its dashboard section. They switch between the unassigned orders,
 * delivery tasks and drivers tabs by tapping the headers, and find a card's elements by text next
 * to an order number or a driver name. They cover listing and refreshing unassigned orders,
 * assigning an order and then confirming its delivery, taking back an assignment the backend never
 * got, adding and toggling drivers, and how refresh errors show. Stopping the backend partway
 * through a test is how a network failure is produced.
 */
package com.peldatix.admin.presentation.delivery

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.peldatix.admin.RunningApp
import com.peldatix.admin.presentation.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Test

/** The shipping hub, opened from the dashboard tile, against the stand-in's orders. */
class DeliveryManagementScreenTest : RunningApp(signedIn = true) {

    /**
     * Scrolls the dashboard to the hub's entry before tapping it.
     */
    private fun openHub() = section(Screen.ShippingHub).performScrollTo().performClick()

    /** Opens the assign dialog from the hub and picks order 3 and Salem, short of confirming. */
    private fun chooseOrder3ForSalem() {
        openHub()
        compose.onNodeWithContentDescription("إسناد طلب").performClick()
        // Waits until the dialog's order list has loaded. Each entry shows the order number with
        // its total.
        await(hasText("#ORD-00003 (\$980.0)"))
        compose.onNodeWithText("#ORD-00003 (\$980.0)").performClick()
        compose.onNodeWithText(SALEM).performClick()
    }

    /**
     * Matches a node with a sibling that contains the text, meaning an element of the same card as
     * that order number or driver name.
     */
    private fun inCardOf(text: String) = hasAnySibling(hasText(text, substring = true))

    /** The node, once the hub's list holds it and has scrolled to it. */
    private fun shown(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        // Retries the scroll until it succeeds, because performScrollToNode throws while the list
        // holds no match. waitUntil gives up after ten seconds.
        compose.waitUntil(10_000) { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(matcher) }.isSuccess }
        return compose.onNode(matcher)
    }

    @Test
    fun unassignedOrdersComeFromTheStandInAndRefreshBringsNewOnes() {
        openHub()
        shown(hasText("طلبات غير مسندة")).performClick()
        shown(hasText("#ORD-00003"))
        // 1 and 2 carry the seeded tasks, 4 is delivered and 5 cancelled.
        listOf(1, 2, 4, 5).forEach { compose.onNodeWithText("#ORD-0000$it").assertDoesNotExist() }

        // The order goes straight into the backend, so the hub shows it only after the refresh
        // tap.
        val placed = backend.placeOrder("Sara Alqahtani", "sara@customer.example", mapOf(1L to 1))
        compose.onNodeWithContentDescription("تحديث").performClick()
        shown(hasText("#${placed.orderNumber}"))
    }

    @Test
    fun assigningAnOrderStartsItsDeliveryAndDeliveringItFreesTheDriver() {
        chooseOrder3ForSalem()
        compose.onNodeWithText("ملاحظات").performTextInput("الباب الخلفي")
        compose.onNodeWithText("تأكيد الإسناد").performClick()

        // Polls the stored order, because the assignment reaches the backend asynchronously.
        compose.waitUntil(10_000) { backend.stored { orders.first { it.id == 3L }.status } == "OUT_FOR_DELIVERY" }
        // Assigning the order also sets a tracking number on the stored order.
        assertEquals("LX-TRK-3", backend.stored { orders.first { it.id == 3L }.trackingNumber })
        shown(hasText("في الطريق") and inCardOf("#ORD-00003")).assertExists()
        // The notes typed in the dialog appear on the task card.
        shown(hasText("الباب الخلفي") and inCardOf("#ORD-00003")).assertExists()
        shown(hasText("المناديب")).performClick()
        // On the drivers tab, the assigned driver shows as on the way.
        shown(hasText("في الطريق") and inCardOf(SALEM)).assertExists()

        shown(hasText("مهام التوصيل")).performClick()
        shown(hasText("تأكيد التسليم") and inCardOf("#ORD-00003")).performClick()
        shown(hasText("تم التسليم") and inCardOf("#ORD-00003")).assertExists()
        shown(hasText("المناديب")).performClick()
        // Confirming the delivery makes the driver available again.
        shown(hasText("متاح") and inCardOf(SALEM)).assertExists()
    }

    @Test
    fun anAssignmentTheBackendDidNotTakeIsTakenBack() {
        chooseOrder3ForSalem()
        // Stopped after the choices are made, so only the confirming request fails.
        backend.stop()
        compose.onNodeWithText("تأكيد الإسناد").performClick()

        // Salem is free again, the failure shows and no success does; the task is gone.
        shown(hasText("المناديب")).performClick()
        shown(hasText("متاح") and inCardOf(SALEM)).assertExists()
        // The error text contains the backend's host address, which is how the failure message is
        // found.
        shown(hasText("127.0.0.1", substring = true)).assertExists()
        compose.onNode(hasText("تم إسناد الطلب", substring = true)).assertDoesNotExist()
        shown(hasText("مهام التوصيل")).performClick()
        compose.onNode(hasText("في الطريق") and inCardOf("#ORD-00003")).assertDoesNotExist()
    }

    @Test
    fun addingADriverListsItButABlankNameOrPhoneAddsNothing() {
        openHub()
        compose.onNodeWithContentDescription("إضافة مندوب").performClick()
        compose.onNodeWithText("الاسم الكامل").performTextInput("   ")
        compose.onNodeWithText("رقم الهاتف").performTextInput("+966500000777")
        // A name made only of spaces counts as blank, so the add button stays disabled.
        compose.onNodeWithText("إضافة").assertIsNotEnabled()
        compose.onNodeWithText("الاسم الكامل").performTextReplacement("ماجد القحطاني")
        // performTextReplacement replaces the whole field, so nothing of the earlier entry is
        // left.
        compose.onNodeWithText("رقم الهاتف").performTextReplacement(" ")
        compose.onNodeWithText("إضافة").assertIsNotEnabled()

        compose.onNodeWithText("رقم الهاتف").performTextReplacement("+966500000777")
        compose.onNodeWithText("إضافة").performClick()
        shown(hasText("المناديب")).performClick()
        shown(hasText("متاح") and inCardOf("ماجد القحطاني")).assertExists()
    }

    @Test
    fun togglingADriverTakesItOffline() {
        openHub()
        shown(hasText("المناديب")).performClick()
        // The toggle in the SALEM driver's card. One tap switches it off.
        shown(isToggleable() and inCardOf(SALEM)).performClick()
        shown(isToggleable() and inCardOf(SALEM)).assertIsOff()
        shown(hasText("غير متصل") and inCardOf(SALEM)).assertExists()
    }

    @Test
    fun aFailedRefreshShowsTheErrorUntilDismissed() {
        openHub()
        backend.stop()
        compose.onNodeWithContentDescription("تحديث").performClick()
        await(hasText("127.0.0.1", substring = true))
        // The close button dismisses the error, and no trace of the message remains.
        compose.onNodeWithContentDescription("إغلاق").performClick()
        compose.onNode(hasText("127.0.0.1", substring = true)).assertDoesNotExist()
    }

    @Test
    fun aRefusedRefreshShowsTheErrorAndKeepsTheOrders() {
        openHub()
        shown(hasText("طلبات غير مسندة")).performClick()
        shown(hasText("#ORD-00003"))
        // The session has expired: the backend answers 401.
        compose.activity.sessionManager.saveSession("expired", compose.activity.sessionManager.currentUser.value!!)
        compose.onNodeWithContentDescription("تحديث").performClick()
        shown(hasText("401", substring = true)).assertExists()
        // Orders that loaded before the failed refresh stay listed.
        shown(hasText("#ORD-00003")).assertExists()
    }

    private companion object {
        /**
         * The full driver label as its card shows it. It is used both to pick the driver and to
         * find the card.
         */
        const val SALEM = "سالم الزهراني (توصيل فوري سريع)"
    }
}
