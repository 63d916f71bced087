/*
 * Checks the vendor applications screen against the backend's stored applications. A test may add
 * an application with apply, then opens the list from its section, reviews, filters or searches,
 * and reads the stored result back through backend.stored. The stored data already holds three
 * applications, so a test that applies first expects a total of four.
 */
package com.peldatix.admin.presentation.vendor

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.peldatix.admin.RunningApp
import com.peldatix.admin.presentation.navigation.Screen
import com.peldatix.backend.VendorApplicationRec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class VendorApplicationsScreenTest : RunningApp(signedIn = true) {

    /**
     * Each application made by apply carries this document address, which the document link must
     * open.
     */
    private val crDocument = "https://docs.peldatix.example/cr-atlas.pdf"

    @Test
    fun aVendorsApplicationShowsPendingAndApprovingItStoresIt() {
        val app = apply("Atlas Trading")
        openApplications(total = 4)
        // Matching both texts picks this application's row in its pending state.
        compose.onNode(hasText("Atlas Trading") and hasText("PENDING")).performClick()
        compose.onNodeWithText("1010999999").assertIsDisplayed()
        compose.onNodeWithText("Commercial registration document").performScrollTo().performClick()
        val viewed = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to crDocument, viewed.action to viewed.dataString)

        compose.onNodeWithText("Approve").performScrollTo().performClick()
        await(hasText("Atlas Trading") and hasText("APPROVED"))
        // When approving, the backend's review endpoint also gives the applicant's user the VENDOR
        // role.
        assertEquals("APPROVED", backend.stored { vendorApplications.first { it.id == app.id }.status })
    }

    @Test
    fun rejectingAnotherWithAReasonStoresTheReason() {
        val app = apply("Nile Crafts")
        openApplications(total = 4)
        compose.onNode(hasText("Nile Crafts") and hasText("PENDING")).performClick()
        // onNode needs exactly one match, so the reason field must be the only text field on the
        // detail.
        compose.onNode(hasSetTextAction()).performScrollTo().performTextInput("Tax certificate expired")
        compose.onNodeWithText("Reject").performScrollTo().performClick()
        await(hasText("Nile Crafts") and hasText("REJECTED"))
        val stored = backend.stored { vendorApplications.first { it.id == app.id }.let { it.status to it.rejectionReason } }
        assertEquals("REJECTED" to "Tax certificate expired", stored)
    }

    @Test
    fun theStatusFilterAndTheSearchNarrowTheList() {
        openApplications(total = 3)
        // The selectable REJECTED node is the filter chip, not a row's status label. Exactly one
        // stored application, Copy Watches, is rejected.
        compose.onNode(hasText("REJECTED") and isSelectable()).performClick()
        await(hasText("Total applications: 1"))
        compose.onNodeWithText("Copy Watches").assertIsDisplayed()
        compose.onNodeWithText("Maha Perfumes").assertDoesNotExist()

        compose.onNode(hasText("ALL") and isSelectable()).performClick()
        await(hasText("Total applications: 3"))
        // A part of an e-mail address is enough, because the backend's search covers the
        // applicant's email.
        compose.onNode(hasSetTextAction()).performTextInput("maha@vendor")
        await(hasText("Total applications: 1"))
        compose.onNodeWithText("Maha Perfumes").assertIsDisplayed()
        compose.onNodeWithText("Copy Watches").assertDoesNotExist()
    }

    @Test
    fun anEarlierSearchsAnswerLandingLastLeavesTheLaterSearchsList() {
        openApplications(total = 3)
        // Holds the answer to the "copy" search so that it lands after the answer to the later
        // search.
        backend.hold("search=copy")
        compose.onNode(hasSetTextAction()).performTextInput("copy")
        // Replaces the text rather than appending to it, so the later request searches "maha"
        // alone.
        compose.onNode(hasSetTextAction()).performTextReplacement("maha")
        await(hasText("Total applications: 1"))
        backend.release("search=copy")
        // A dropped request never answers, so this wait ends at its limit.
        runCatching { compose.waitUntil(2_000) { compose.onAllNodes(hasText("Copy Watches")).fetchSemanticsNodes().isNotEmpty() } }
        compose.onNodeWithText("Maha Perfumes").assertIsDisplayed()
        compose.onNodeWithText("Copy Watches").assertDoesNotExist()
    }

    @Test
    fun aFailedReviewShowsTheServersMessageAndKeepsTheDetail() {
        val app = apply("Nile Crafts")
        openApplications(total = 4)
        compose.onNode(hasText("Nile Crafts") and hasText("PENDING")).performClick()
        // With the stored application removed, the backend answers the review with 404 and "Not
        // found".
        backend.stored { vendorApplications.removeIf { it.id == app.id } }
        compose.onNodeWithText("Approve").performScrollTo().performClick()
        await(hasText("Not found"))
        // The detail stays open with its data after the failure.
        compose.onNodeWithText("1010999999").assertIsDisplayed()
    }

    /**
     * Each application from this helper has applicant user 10 and registration 1010999999, the
     * number that the detail checks look for.
     */
    private fun apply(businessName: String) = backend.vendorApplies(
        VendorApplicationRec(userId = 10, userEmail = "khalid@customer.example", userName = "Khalid Alotaibi",
            businessName = businessName, commercialRegistration = "1010999999", taxNumber = "300999", crDocumentUrl = crDocument)
    )

    private fun openApplications(total: Int) {
        section(Screen.VendorApplications).performScrollTo().performClick()
        // The total line shows that the list has loaded with the expected count.
        await(hasText("Total applications: $total"))
    }
}
