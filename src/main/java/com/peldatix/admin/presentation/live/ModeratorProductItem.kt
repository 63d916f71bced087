/*
 * Draws one fixed-width product card and highlights it when its id equals the pinned product id in
 * the UI state. A pinned card gets a thicker gold border, and an unpinned one gets a thin standard
 * border. The pin flag and the pin callback are passed down to the card's inner content.
 */
package com.peldatix.admin.presentation.live

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.peldatix.admin.data.remote.ProductResponse
import com.peldatix.admin.presentation.theme.PeldatixBorder
import com.peldatix.admin.presentation.theme.PeldatixGold

@Composable
internal fun LazyItemScope.ModeratorProductItem(
    items: List<ProductResponse>,
    uiState: LivestreamMonitorUiState,
    onPinProduct: (Long) -> Unit,
    index: Int
) {
    val product = items[index]
    val isPinned = uiState.pinnedProductId == product.id
    val borderWidth = if (isPinned) 1.5.dp else 1.dp
    val borderColor = if (isPinned) PeldatixGold else PeldatixBorder
    Card(
        modifier = Modifier
            .width(240.dp)
            .border(width = borderWidth, color = borderColor, shape = RoundedCornerShape(10.dp)),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        ProductCardContent(product, isPinned, onPinProduct)
    }
}
