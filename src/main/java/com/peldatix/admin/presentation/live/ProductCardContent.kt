/*
 * Draws one product row for the moderator: a placeholder tile, name, price, stock and a pin
 * button. The card holds no state. isPinned comes from the caller and decides both the label and
 * whether the button is enabled, so an already pinned product can't be pinned again from here. A
 * click hands the product's id to onPinProduct through ModeratorPinProductAction.
 */
package com.peldatix.admin.presentation.live

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldatix.admin.data.remote.ProductResponse
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixSlate
import com.peldatix.admin.presentation.theme.PeldatixTextPrimary

/** A catalogue product the moderator can pin to the room: a plain image placeholder, name, price, stock. */
@Composable
internal fun ProductCardContent(product: ProductResponse, isPinned: Boolean, onPinProduct: (Long) -> Unit) {
    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(56.dp).background(PeldatixGold.copy(alpha = 0.15f), RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Default.ShoppingBag, contentDescription = null, tint = PeldatixGold)
        }
        // The weighted text column takes the width left after the 56 dp tile.
        Column(Modifier.padding(start = 10.dp).weight(1f)) {
            // Long names stay on one line and end in an ellipsis, so they don't push the price and
            // button down.
            Text(product.name, color = PeldatixTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Price prints with a leading dollar sign and quantity as given, for example $19.99 •
            // 4 in stock.
            Text("$${product.price} • ${product.quantity} in stock", color = PeldatixSlate, fontSize = 11.sp)
            Button(
                onClick = ModeratorPinProductAction(onPinProduct, product),
                enabled = !isPinned,
                colors = ButtonDefaults.buttonColors(containerColor = PeldatixGold, contentColor = PeldatixDarkCharcoal)
            ) {
                Text(if (isPinned) "Pinned" else "Pin", fontSize = 12.sp)
            }
        }
    }
}
