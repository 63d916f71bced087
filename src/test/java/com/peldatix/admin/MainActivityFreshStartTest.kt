/*
 * UI tests of MainActivity launched with no stored session, so each test begins on the sign-in
 * form. signIn fills and submits that form; signInWithCode adds the device-code step, taking the
 * code the backend recorded as sent. Expected dashboard figures are computed from backend.stored
 * at run time, not hard-coded, and await polls the compose tree until a matching node appears.
 */
package com.peldatix.admin

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.peldatix.admin.presentation.navigation.Screen
import org.junit.Test

class MainActivityFreshStartTest : RunningApp(signedIn = false) {

    @Test
    fun signInRefusesAWrongPasswordThenShowsTheStandInsFigures() {
        signIn(ADMIN, "wrong")
        await(hasText("Invalid email or password"))

        signIn(ADMIN, "Admin@123")
        // Revenue leaves out CANCELLED orders while the total counts every order, e.g. orders of
        // 100 and 50 with the 50 cancelled give revenue 100 and a total of 2.
        val (revenue, pending, total) = backend.stored {
            Triple(orders.filter { it.status != "CANCELLED" }.sumOf { it.totalAmount }, orders.count { it.status == "PENDING" }, orders.size)
        }
        // hasAnySibling ties the number to its tile's label, so the same digits shown elsewhere on
        // screen do not satisfy the wait.
        await(hasText("$total") and hasAnySibling(hasText("Total orders")))
        await(hasText("$pending") and hasAnySibling(hasText("Pending orders")))
        // Grouped with two decimals and a currency suffix, e.g. 1234.5 becomes "1,234.50" plus the
        // suffix; this has to match the app's own formatting exactly.
        await(hasText("%,.2f ر.س".format(revenue)) and hasAnySibling(hasText("Total revenue")))
    }

    @Test
    fun aSecondAccountOnAVerifiedDeviceGoesThroughItsOwnCodeStep() {
        // Turning on device verification for the admin makes sign-in stop at the code step.
        backend.stored { users.first { it.email == ADMIN }.deviceVerification = true }
        signInWithCode(ADMIN, "Admin@123")
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Sign out").performScrollTo().performClick()
        await(hasText("Sign in"))

        // The device was just verified for the first account, yet the second account must still
        // get and enter its own code.
        signInWithCode("manager@peldatix.example", "Manager@123")
        val total = backend.stored { orders.size }
        await(hasText("$total") and hasAnySibling(hasText("Total orders")))
    }

    @Test
    fun theSupportInboxListsItsSessionsRightAfterSigningIn() {
        signIn(ADMIN, "Admin@123")
        await(hasText("Total revenue"))
        // The non-selectable filter skips the drawer entry; onFirst is used because more than one
        // node can carry the title.
        compose.onAllNodes(hasText(Screen.SupportInbox.title) and !isSelectable()).onFirst().performScrollTo().performClick()
        // Relies on the first seeded chat session having a customer name, since !! throws
        // otherwise.
        await(hasText(backend.stored { chatSessions.first().customerName!! }))
    }

    private fun signIn(email: String, password: String) {
        // Replacement rather than input, so a second call does not append to the text of the
        // first.
        compose.onNodeWithText("Email").performTextReplacement(email)
        compose.onNodeWithText("Password").performTextReplacement(password)
        compose.onNodeWithText("Sign in").performClick()
    }

    private fun signInWithCode(email: String, password: String) {
        signIn(email, password)
        await(hasText("Verify"))
        // The !! fails the test when the backend holds no code for this email, i.e. when no code
        // was requested.
        compose.onNodeWithText("Verification code").performTextInput(backend.stored { sentDeviceCodes[email] }!!)
        compose.onNodeWithText("Verify").performClick()
        await(hasText("Total revenue"))
    }
}
