/*
 * Shows a heading and then a white elevated card that previews the product as customers will see
 * it, handing the form's values to `ProductCardPreview`. Names, images and `featured` travel as
 * state holders, not plain values, so edits to them can reach the preview without this item being
 * called again.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal

/**
 * Names, images and `featured` stay live state; price, compare price and discount are the values
 * the caller parsed from its text fields.
 */
@Composable
internal fun LazyItemScope.ProductCardPreviewItem(
    imagesList: SnapshotStateList<String>,
    discountPercent: Int,
    featured: MutableState<Boolean>,
    nameAr: MutableState<String>,
    name: MutableState<String>,
    parsedPrice: Double,
    parsedCompare: Double?,
) {
    // The heading sits outside the card, followed by a 6 dp gap before the card starts.
    Text("معاينة شكل بطاقة المنتج في متجر العملاء:", color = PeldatixDarkCharcoal, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(6.dp))
    // Full-width white card with 16 dp rounded corners and 4 dp elevation that frames the preview.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
    ) {
        // Nothing is converted here: all seven arguments pass through unchanged. A null
        // `parsedCompare` reaches `ProductCardPreview` as null, and how a missing compare price
        // looks is decided there.
        ProductCardPreview(
            imagesList = imagesList,
            discountPercent = discountPercent,
            featured = featured,
            nameAr = nameAr,
            name = name,
            parsedPrice = parsedPrice,
            parsedCompare = parsedCompare
        )
    }
}
