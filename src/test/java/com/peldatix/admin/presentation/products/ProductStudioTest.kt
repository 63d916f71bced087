/*
 * Tests the product studio. Before each test it opens the product list from the dashboard and
 * waits for the first seeded product. The tests cover search, including two searches whose answers
 * land out of order, and a five-step wizard that creates a product with an image returned from a
 * faked picker result. They also edit, delete, approve and reject products and refuse blank input,
 * and on the categories tab they create, rename and delete categories. Most tests finish by
 * reading the backend's stored products, categories or uploads to confirm the request was sent.
 */
package com.peldatix.admin.presentation.products

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.peldatix.admin.RunningApp
import com.peldatix.admin.presentation.navigation.Screen
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Fixes the screen at 411 by 891 dp, so the layout and the rows that need scrolling stay the same.
 */
@Config(qualifiers = "w411dp-h891dp")
class ProductStudioTest : RunningApp(signedIn = true) {

    @Before
    fun openStudio() {
        section(Screen.Products).performScrollTo().performClick()
        // Each test starts on a loaded product list; the first seeded product appearing marks the
        // load as done.
        await(hasText("Silver Diver"))
    }

    /**
     * Finds an editable field by its text, which hasText matches against the label shown in the
     * field as well as its content.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun search(text: String) {
        compose.onNode(hasSetTextAction() and hasText("بحث بالاسم أو SKU")).performTextInput(text)
        // Every query used here excludes the first seeded product, so its disappearance marks the
        // filtered answer as shown.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Silver Diver")).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Taps the wizard step numbered n, counted from 1, whose label is the number, a dot and the
     * nth step name; step(3) taps the third, and any n outside 1 to 5 throws.
     */
    private fun step(n: Int) = compose.onNodeWithText("$n. " + listOf("الصور", "البيانات", "السعر", "المخزون", "المراجعة")[n - 1]).performClick()

    @Test
    fun productsShowAndSearchNarrowsThem() {
        compose.onNodeWithText("Leather Tote").assertIsDisplayed()
        compose.onNodeWithText("سبب الرفض: Photos are blurred").assertIsDisplayed()
        search("oud")
        compose.onNodeWithText("Royal Oud 100ml").assertIsDisplayed()
        compose.onNodeWithText("Leather Tote").assertDoesNotExist()
    }

    @Test
    fun anEarlierSearchsAnswerLandingLastLeavesTheLaterSearchsProducts() {
        // Holds back the answer to the request whose query includes search=oud until it is
        // released.
        backend.hold("search=oud")
        compose.onNode(hasSetTextAction() and hasText("بحث بالاسم أو SKU")).performTextInput("oud")
        // The field now holds "oud"; replacing it with "leather" sends a second search while the
        // first is still held.
        compose.onNode(hasSetTextAction() and hasText("oud")).performTextReplacement("leather")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Silver Diver")).fetchSemanticsNodes().isEmpty() }
        // Releasing now makes the earlier search's answer land last.
        backend.release("search=oud")
        // A dropped request never answers, so this wait ends at its limit.
        runCatching { compose.waitUntil(2_000) { compose.onAllNodes(hasText("Royal Oud 100ml")).fetchSemanticsNodes().isNotEmpty() } }
        compose.onNodeWithText("Leather Tote").assertIsDisplayed()
        // The earlier search's product never appears, so its late answer did not replace the later
        // results.
        compose.onNodeWithText("Royal Oud 100ml").assertDoesNotExist()
    }

    @Test
    fun wizardCreatesAProductWithAnUploadedImage() {
        // The label is matched in the unmerged tree, where it is a node of its own.
        compose.onNodeWithText("منتج جديد", useUnmergedTree = true).performClick()
        val picked = Uri.parse("content://media/picked/amber.jpg")
        // Registers three bytes behind the content URI, so reading that URI through the content
        // resolver yields them.
        shadowOf(compose.activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        compose.onNodeWithText("+ إضافة صورة").performClick()
        val shadow = shadowOf(compose.activity)
        // Answers the picker the screen started with RESULT_OK and the registered URI, as if the
        // user had chosen the file.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        // The gallery counter reading 1 shows that the picked image was added.
        await(hasText("معرض زوايا الدوران 360° (1)"))

        step(2)
        field("Product name").performTextInput("Amber Musk")
        compose.onNodeWithText("اختر القسم الفاخر").performClick()
        // isPopup limits the match to the dropdown entry, since the same text can appear elsewhere
        // on screen.
        compose.onNode(hasText("عطور") and hasAnyAncestor(isPopup())).performClick()
        step(3)
        field("Price").performTextInput("350")
        step(4)
        field("Quantity").performTextInput("12")
        step(5)
        compose.onNodeWithText("✨ نشر المنتج في المتجر").performClick()
        await(hasText("✨ تم نشر وإضافة المنتج بنجاح!"))
        await(hasText("Amber Musk"))

        // copy() takes a snapshot of the stored record inside the stored block, so the checks
        // below read fixed values.
        val stored = backend.stored { products.first { it.name == "Amber Musk" }.copy() }
        // Price 350.0 and quantity 12 come from the typed fields, and category id 2 from the entry
        // picked in the popup.
        assertEquals(listOf(350.0, 12, 2L), listOf(stored.price, stored.quantity, stored.categoryId))
        val image = stored.images!!.single()
        // The image URL must sit under the backend's base URL followed by /uploads/, showing it
        // was uploaded rather than kept as a local URI.
        assertTrue(image, image.startsWith(backend.baseUrl + "/uploads/"))
        // Uploads are keyed by path, so the base URL is stripped, and the stored bytes must equal
        // the three registered ones.
        assertEquals(listOf<Byte>(1, 2, 3), backend.stored { uploads[image.removePrefix(backend.baseUrl)]!!.bytes.toList() })
    }

    @Test
    fun editingThePriceShowsTheNewPrice() {
        search("oud")
        // After the search only one product is left, so there is a single edit icon to tap.
        compose.onNodeWithContentDescription("تعديل").performClick()
        step(3)
        field("Price").performTextReplacement("700")
        step(5)
        compose.onNodeWithText("✨ حفظ التعديلات").performClick()
        await(hasText("✨ تم تحديث المنتج بنجاح!"))
        // The list prints the price with two decimals and a currency suffix, so 700 shows as
        // "700.00" followed by it.
        await(hasText("700.00 ر.س"))
        // A delta of 0.0 requires the stored price to be exactly 700.
        assertEquals(700.0, backend.stored { products.first { it.name == "Royal Oud 100ml" }.price }, 0.0)
    }

    @Test
    fun deletingRemovesTheProduct() {
        search("oud")
        compose.onNodeWithContentDescription("حذف").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Royal Oud 100ml")).fetchSemanticsNodes().isEmpty() }
        assertTrue(backend.stored { products.none { it.name == "Royal Oud 100ml" } })
    }

    @Test
    fun approvingAPendingProductShowsItApproved() {
        search("leather")
        compose.onNodeWithText("اعتماد").performClick()
        await(hasText("معتمد"))
        // Once approved, the product no longer offers the approve button.
        compose.onNodeWithText("اعتماد").assertDoesNotExist()
        assertEquals("APPROVED", backend.stored { products.first { it.name == "Leather Tote" }.approvalStatus })
    }

    @Test
    fun rejectingWithAReasonShowsTheReason() {
        search("leather")
        compose.onNodeWithText("رفض").performClick()
        // The reason field is replaced rather than typed into, so the stored reason holds only the
        // new text.
        field("سبب الرفض").performTextReplacement("Wrong colour")
        compose.onNodeWithText("تأكيد الرفض").performClick()
        await(hasText("سبب الرفض: Wrong colour"))
        assertEquals("REJECTED", backend.stored { products.first { it.name == "Leather Tote" }.approvalStatus })
    }

    @Test
    fun aBlankNameIsRefused() {
        // Counts the stored products first, so the test can show afterwards that no product was
        // added.
        val before = backend.stored { products.size }
        compose.onNodeWithText("منتج جديد", useUnmergedTree = true).performClick()
        step(5)
        compose.onNodeWithText("✨ نشر المنتج في المتجر").performClick()
        await(hasText("Failed saving product"))
        // The publish button is still on screen, so the wizard stayed open after the failure.
        compose.onNodeWithText("✨ نشر المنتج في المتجر").assertIsDisplayed()
        assertEquals(before, backend.stored { products.size })
    }

    private fun openCategories() {
        compose.onNodeWithText("الأقسام").performClick()
        // The categories tab has loaded once a seeded category name appears.
        await(hasText("Watches"))
    }

    @Test
    fun categoriesOfTheStandInShow() {
        openCategories()
        compose.onNodeWithText("ساعات").assertIsDisplayed()
        // The category's product count is printed as 2 followed by a unit label.
        compose.onNodeWithText("2 منتج").assertIsDisplayed()
        compose.onNodeWithText("Bags").assertIsDisplayed()
    }

    @Test
    fun creatingACategoryAddsItWithALowerCasedSlug() {
        openCategories()
        compose.onNodeWithText("قسم جديد", useUnmergedTree = true).performClick()
        field("Category name").performTextInput("Jewellery")
        // The slug typed as "Fine Jewellery" must be stored as "fine-jewellery": lower-cased, with
        // the space replaced by a hyphen.
        field("Slug").performTextInput("Fine Jewellery")
        compose.onNodeWithText("إضافة القسم").performClick()
        await(hasText("Category created successfully!"))
        await(hasText("Jewellery"))
        assertEquals("fine-jewellery", backend.stored { categories.first { it.name == "Jewellery" }.slug })
    }

    @Test
    fun editingACategoryRenamesIt() {
        openCategories()
        // Each row's edit icon names its category in its content description, which makes the icon
        // unique.
        compose.onNodeWithContentDescription("تعديل Bags").performClick()
        field("Category name").performTextReplacement("Handbags")
        compose.onNodeWithText("حفظ التعديلات").performClick()
        await(hasText("Category updated successfully!"))
        await(hasText("Handbags"))
        // Id 3 is the category the test renamed.
        assertEquals("Handbags", backend.stored { categories.first { it.id == 3L }.name })
    }

    @Test
    fun deletingACategoryRemovesIt() {
        openCategories()
        compose.onNodeWithContentDescription("حذف Bags").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Bags")).fetchSemanticsNodes().isEmpty() }
        assertTrue(backend.stored { categories.none { it.name == "Bags" } })
    }

    @Test
    fun aBlankSlugIsRefused() {
        openCategories()
        compose.onNodeWithText("قسم جديد", useUnmergedTree = true).performClick()
        field("Category name").performTextInput("Jewellery")
        compose.onNodeWithText("إضافة القسم").performClick()
        // There is no message to wait for on a refused slug, so the test waits for idle instead.
        compose.waitForIdle()
        compose.onNodeWithText("إضافة القسم").assertIsDisplayed()
        // The dialog's add button stays on screen and the stored categories remain at the seeded
        // 3.
        assertEquals(3, backend.stored { categories.size })
    }
}
