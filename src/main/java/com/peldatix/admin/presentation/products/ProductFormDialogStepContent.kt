/*
 * Builds the lazy list content for one step of a multi-step product form. The integer in
 * currentStepState chooses which group of items is emitted: media, basic info, pricing, inventory
 * and countries, or review. Editable fields come in as MutableState or SnapshotStateList and are
 * passed straight to the item composables, so edits write back to the caller's state. Derived
 * numbers such as parsedPrice, discountPercent and profitMargin are plain values fixed when the
 * object is built, so a new instance is needed to show updated figures.
 */
package com.peldatix.admin.presentation.products

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldatix.admin.data.remote.CategoryDto

/**
 * The derived values come in as plain fields rather than state, so this class never recomputes or
 * validates them itself.
 */
internal class ProductFormDialogStepContent(
    private val profitMargin: Double?,
    private val currentStepState: MutableState<Int>,
    private val imagesList: SnapshotStateList<String>,
    private val isUploadingImage: Boolean,
    private val imagePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val preview360IndexState: MutableState<Int>,
    private val isUploadingVideo: Boolean,
    private val videoPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val videoUrlState: MutableState<String>,
    private val nameState: MutableState<String>,
    private val nameArState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val categories: List<CategoryDto>,
    private val selectedCategoryIdState: MutableState<Long>,
    private val categoryDropdownExpandedState: MutableState<Boolean>,
    private val priceStrState: MutableState<String>,
    private val comparePriceStrState: MutableState<String>,
    private val parsedPrice: Double,
    private val discountPercent: Int,
    private val costPriceStrState: MutableState<String>,
    private val parsedCost: Double,
    private val quantityStrState: MutableState<String>,
    private val skuState: MutableState<String>,
    private val selectedCountries: SnapshotStateList<String>,
    private val featuredState: MutableState<Boolean>,
    private val parsedCompare: Double?,
) : Function1<LazyListScope, Unit> {
    /**
     * Exactly one branch can match, because the step is a single integer; any value outside 0 to 4
     * adds no items and leaves an empty list.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        // Step 0: Images and video
        if (this.currentStepState.value == 0) {
            // The same imagesList is used again on the review step, so images added here appear on
            // the preview card.
            lazyListScope.item { ProductImageSection(imagesList, isUploadingImage, imagePicker, preview360IndexState) }
            // Content runs with the VideoUploadItem as its receiver, which gives it the video URL
            // state, the upload flag and the picker.
            lazyListScope.item { with(VideoUploadItem(videoUrlState, isUploadingVideo, videoPicker)) { Content() } }
        }

        // Step 1: Basic Info
        if (this.currentStepState.value == 1) {
            // The header is given the name, Arabic name and description states, presumably so it
            // can reflect what has been filled in.
            lazyListScope.item { ProductFormDialogBasicInfoHeader(nameState, nameArState, descriptionState) }
            lazyListScope.item { ProductFormDialogNameField(nameState) }
            lazyListScope.item { ProductFormDialogNameArField(nameArState) }
            lazyListScope.item { CategoryPickerItem(categories, selectedCategoryIdState, categoryDropdownExpandedState) }
            lazyListScope.item { DescriptionFieldItem(descriptionState) }
            lazyListScope.item { QuickFeaturesItem(descriptionState) }
        }

        // Step 2: Pricing
        if (this.currentStepState.value == 2) {
            // Price and compare price share one row, and the top alignment keeps the fields lined
            // up even when their heights differ.
            lazyListScope.item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // With weight 1f on both fields, each gets half of the row width left after
                    // the 8dp gap.
                    OutlinedTextField(value = priceStrState.value, onValueChange = PriceTextChanged(priceStrState), label = { Text("Price") }, modifier = Modifier.weight(1f), singleLine = true, shape = RoundedCornerShape(10.dp))
                    OutlinedTextField(value = comparePriceStrState.value, onValueChange = ComparePriceTextChanged(comparePriceStrState), label = { Text("Compare at price") }, modifier = Modifier.weight(1f), singleLine = true, shape = RoundedCornerShape(10.dp))
                }
            }
            // The discount is computed by the caller and only displayed here.
            lazyListScope.item { ProductFormDialogDiscount(parsedPrice, discountPercent) }
            lazyListScope.item { ProductFormDialogCost(costPriceStrState) }
            // The margin row is shown only when the caller supplies a margin; a null value, for
            // example when no cost is entered, hides it.
            if (this.profitMargin != null) {
                lazyListScope.item {
                    ProductFormDialogMargin(profitMargin, parsedPrice, parsedCost)
                }
            }
        }

        // Step 3: Inventory & Countries
        if (this.currentStepState.value == 3) {
            // The row object is invoked immediately with this item's scope.
            lazyListScope.item { ProductFormItemRow(quantityStrState, skuState)(this) }
            lazyListScope.item { ProductFormDialogCountries(selectedCountries) }
            lazyListScope.item { FeaturedSwitchItem(featuredState) }
        }

        // Step 4: Review
        if (this.currentStepState.value == 4) {
            // The review step gets only state and parsed values, so it reflects what was entered
            // without re-parsing the text fields.
            lazyListScope.item { ProductCardPreviewItem(imagesList, discountPercent, featuredState, nameArState, nameState, parsedPrice, parsedCompare) }
        }
    }
}
