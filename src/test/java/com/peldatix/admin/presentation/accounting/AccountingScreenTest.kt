/*
 * Drives the accounting section of the signed-in app through Compose UI tests. It compares the
 * figures on screen with totals computed from the backend's stored orders and staff. Revenue sums
 * the orders that are not cancelled, payroll sums each staff member's last disbursed amount, and
 * net is revenue minus payroll. Figures are matched as text formatted the way amount builds it.
 * The tests cover the lock a plain staff role sees, a USD expense kept in SAR in the accounting
 * preferences, and a chosen currency that survives reopening the section.
 */
package com.peldatix.admin.presentation.accounting

import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.pressBack
import com.google.gson.JsonParser
import com.peldatix.admin.RunningApp
import com.peldatix.admin.domain.model.User
import com.peldatix.admin.presentation.navigation.Screen
import java.text.DecimalFormat
import org.junit.Assert.assertEquals
import org.junit.Test

class AccountingScreenTest : RunningApp(signedIn = true) {

    /**
     * A getter, so it is computed again from the current backend state each time it is read.
     */
    private val revenue get() = backend.stored { orders.filter { it.status != "CANCELLED" }.sumOf { it.totalAmount } }
    /**
     * A staff member with no payroll object, or no lastDisbursedAmount, counts as zero.
     */
    private val payroll get() = backend.stored { staff.sumOf { it.payroll?.asJsonObject?.get("lastDisbursedAmount")?.asDouble ?: 0.0 } }
    /**
     * Formats with grouping and two decimals, then a space and the symbol. For example, 12345.5
     * becomes "12,345.50 ر.س".
     */
    private fun amount(value: Double, symbol: String = "ر.س") = "${DecimalFormat("#,##0.00").format(value)} $symbol"
    private fun open() = section(Screen.Accounting).performScrollTo().performClick()

    @Test
    fun aFinanceRoleSeesRevenueFromTheNonCancelledOrdersAndTheNet() {
        open()
        await(hasText(amount(revenue)))
        compose.onNodeWithText(amount(revenue - payroll)).assertExists()
    }

    @Test
    fun aPlainStaffRoleSeesTheLock() {
        // Switches the session to the first seeded user whose only role is SUPPORT, replacing the
        // signed-in user that sees the figures in the first test.
        val support = backend.stored { users.first { it.roles == listOf("SUPPORT") } }
        compose.activity.sessionManager.saveSession(
            backend.tokenFor(support.email), User(support.id, support.email, support.firstName, support.lastName, support.roles)
        )
        open()
        await(hasText("مخصص للمالك", substring = true))
        // The revenue must be absent, not merely shown next to the lock text.
        compose.onNodeWithText(amount(revenue)).assertDoesNotExist()
    }

    @Test
    fun anExpenseInDollarsIsStoredInSarAndUpdatesTheNetUntilItIsDeleted() {
        open()
        val net = revenue - payroll
        await(hasText(amount(net)))
        compose.onNodeWithContentDescription("إضافة مصروف").performClick()
        compose.onNodeWithText("عنوان المصروف").performTextInput("Ads")
        compose.onNodeWithText("المبلغ").performTextInput("100")
        compose.onNode(hasText("USD") and hasAnyAncestor(isDialog())).performClick()
        compose.onNodeWithText("حفظ").performClick()
        // The 100 USD is divided by 0.2667 to get SAR: 100 / 0.2667 ≈ 374.95, and that amount is
        // taken off the net.
        await(hasText(amount(net - 100 / 0.2667)))

        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("peldatix_accounting_prefs", Context.MODE_PRIVATE)
        val saved = JsonParser.parseString(prefs.getString("saved_expenses", null)).asJsonArray[0].asJsonObject
        // The stored amount is already in SAR, while originalCurrency keeps the currency it was
        // typed in.
        assertEquals(100 / 0.2667, saved["amount"].asDouble, 1e-9)
        assertEquals("USD", saved["originalCurrency"].asString)

        // Picks the outermost scrollable node, so scrolling moves the whole screen rather than a
        // nested list.
        val screen = compose.onNode(hasScrollToNodeAction() and !hasAnyAncestor(hasScrollToNodeAction()))
        screen.performScrollToNode(hasContentDescription("حذف Ads"))
        compose.onNodeWithContentDescription("حذف Ads").performClick()
        // Scrolls back to the top, so the net figure is on screen again and can be found.
        screen.performScrollToIndex(0)
        await(hasText(amount(net)))
    }

    @Test
    fun changingTheCurrencyReformatsTheFiguresAndIsKeptForTheNextVisit() {
        open()
        await(hasText(amount(revenue)))
        // Choosing USD multiplies every figure by 0.2667 and shows it with the dollar sign.
        compose.onNodeWithText("USD").performClick()
        await(hasText(amount(revenue * 0.2667, "$")))
        compose.onNodeWithText(amount(revenue)).assertDoesNotExist()

        // Leaves the section and opens it again. The USD figures must come back without choosing
        // USD a second time.
        pressBack()
        open()
        await(hasText(amount(revenue * 0.2667, "$")))
    }
}
