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

import com.peldatix.admin.presentation.theme.peldatixDarkCharcoal

/**
 * Names, images and `featured` stay live state, but price, compare price and discount are fixed
 * when the item is built; a new instance is needed to show changed prices.
 */
private class ProductCardPreviewItem(
    private val imagesList: SnapshotStateList<String>,
    private val discountPercent: Int,
    private val featured: MutableState<Boolean>,
    private val nameAr: MutableState<String>,
    private val name: MutableState<String>,
    private val parsedPrice: Double,
    private val parsedCompare: Double?,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The heading and 6 dp gap sit outside the card, so only the preview gets the white
        // elevated surface.
        Text("معاينة شكل بطاقة المنتج في متجر العملاء:", color = peldatixDarkCharcoal, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
        ) {
            // Every argument is forwarded unchanged, so this item adds only the framing.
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
}
