/*
 * Exercises the order management screen, which opens from its dashboard tile and is ready once its
 * total reads 5. The tests expand an order's items, filter by a status chip, search, and change a
 * status through a card's menu, checking the card, the stored order and the dashboard's pending
 * count. Two status filters are sent with the first answer held back by the backend, to check that
 * the answer to the later chip is the one that stays. A failing update is produced by deleting the
 * stored order while its card is still on screen.
 */
package com.peldatix.admin.presentation.orders

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onSibling
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso.pressBack
import com.peldatix.admin.RunningApp
import com.peldatix.admin.presentation.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Test

class OrderManagementScreenTest : RunningApp(signedIn = true) {

    @Test
    fun theStandInsOrdersShowWithTheirTotalsAndItems() {
        openOrders()
        // For each stored order, the test scrolls to its number and looks for the total beside it,
        // printed with a dollar sign and two decimals; for example, 350.0 becomes "$350.00".
        backend.stored { orders.map { it.orderNumber to it.totalAmount } }.forEach { (number, total) ->
            list().performScrollToNode(hasText(number))
            compose.onNode(hasText("$%.2f".format(total)) and hasAnySibling(hasText(number))).assertIsDisplayed()
        }
        // Only the order with two items shows this toggle label; expanding it lists the item lines
        // and switches the label to its hide form.
        list().performScrollToNode(hasText("Items (2)"))
        compose.onNodeWithText("Items (2)").performClick()
        compose.onNodeWithText("1x Royal Oud 100ml").assertExists()
        compose.onNodeWithText("Hide Items").assertExists()
    }

    @Test
    fun aStatusChipLeavesOnlyThatStatus() {
        openOrders()
        // A card's status label can read SHIPPED as well, so isSelectable narrows the match to the
        // filter chip.
        compose.onNode(hasText("SHIPPED") and isSelectable()).performClick()
        await(hasText("Total orders: 1"))
        // Every order number starts with "ORD-", so this counts the order cards on screen.
        compose.onAllNodes(hasText("ORD-", substring = true)).assertCountEquals(1)
        compose.onNode(hasText("SHIPPED") and hasAnySibling(hasText("ORD-00003"))).assertIsDisplayed()
    }

    @Test
    fun anEarlierChipsAnswerLandingLastLeavesTheLaterChipsOrders() {
        openOrders()
        // Holds back the answer to the request whose query includes status=SHIPPED until it is
        // released.
        backend.hold("status=SHIPPED")
        compose.onNode(hasText("SHIPPED") and isSelectable()).performClick()
        compose.onNode(hasText("PROCESSING") and isSelectable()).performClick()
        // Only the PROCESSING answer can arrive while SHIPPED is held, so a single card means the
        // later chip's answer has landed.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("ORD-", substring = true)).fetchSemanticsNodes().size == 1 }
        // Releasing now makes the SHIPPED answer land last, after the PROCESSING one.
        backend.release("status=SHIPPED")
        // A dropped request never answers, so this wait ends at its limit.
        runCatching { compose.waitUntil(2_000) { compose.onAllNodes(hasText("ORD-00003")).fetchSemanticsNodes().isNotEmpty() } }
        compose.onNodeWithText("ORD-00002").assertIsDisplayed()
        // The earlier chip's order never appears, so its late answer did not replace the later
        // chip's list.
        compose.onNodeWithText("ORD-00003").assertDoesNotExist()
    }

    @Test
    fun aSearchLeavesTheMatchingOrder() {
        openOrders()
        // Assumes the search box is the only editable field, and searches by part of a customer's
        // email address.
        compose.onNode(hasSetTextAction()).performTextInput("khalid@customer")
        compose.onAllNodes(hasText("ORD-", substring = true)).assertCountEquals(1)
        compose.onNodeWithText("ORD-00001").assertIsDisplayed()
    }

    @Test
    fun aStatusChangeUpdatesTheCardTheStandInAndTheDashboardsPendingCount() {
        // The dashboard shows 1 pending order before anything changes.
        awaitPendingOrders("1")
        openOrders()
        // Opens the card's status menu from its PENDING chip and picks the menu entry that sets
        // SHIPPED.
        changeStatus("ORD-00001", "PENDING", "🚚 تم الشحن (SHIPPED)")
        await(hasText("Order #1 updated to SHIPPED"))
        await(hasText("SHIPPED") and hasAnySibling(hasText("ORD-00001")))
        assertEquals("SHIPPED", backend.stored { orders.first { it.id == 1L }.status })

        pressBack()
        // Refresh is tapped after going back so the dashboard reloads its counts; the pending
        // count then drops from 1 to 0.
        compose.onNodeWithContentDescription("Refresh").performClick()
        awaitPendingOrders("0")
    }

    @Test
    fun aFailedStatusChangeShowsTheServersMessage() {
        openOrders()
        // Deletes the order from storage while its card is still listed, so the update request
        // fails.
        backend.stored { orders.removeIf { it.id == 1L } }
        changeStatus("ORD-00001", "PENDING", "❌ إلغاء الطلب (CANCELLED)")
        await(hasText("Not found"))
        // After the failure the card keeps its old status, and the server's own message is shown.
        compose.onNode(hasText("PENDING") and hasAnySibling(hasText("ORD-00001"))).assertExists()
    }

    private fun openOrders() {
        section(Screen.Orders).performScrollTo().performClick()
        // The list has loaded once its total reads 5, the number of orders the backend starts
        // with.
        await(hasText("Total orders: 5"))
    }

    /**
     * The order list is found as the only node that can scroll to a child.
     */
    private fun list() = compose.onNode(hasScrollToNodeAction())

    private fun changeStatus(number: String, status: String, menuItem: String) {
        list().performScrollToNode(hasText(number))
        // The status chip on a card is clickable and opens the menu of possible statuses.
        compose.onNode(hasText(status) and hasAnySibling(hasText(number))).performClick()
        compose.onNodeWithText(menuItem).performClick()
    }

    private fun awaitPendingOrders(count: String) = compose.waitUntil(10_000) {
        // The count is the node beside the label; runCatching turns a failed assertion into false,
        // so waitUntil keeps polling until the count matches.
        runCatching { compose.onNodeWithText("Pending orders").onSibling().assertTextEquals(count) }.isSuccess
    }
}
