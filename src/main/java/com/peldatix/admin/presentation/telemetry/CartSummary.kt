/*
 * Renders one small bold line summarising a visitor's cart by inserting its item count and total
 * into a fixed template.
 */
package com.peldatix.admin.presentation.telemetry

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldatix.admin.domain.model.LiveVisitor

// Cart badge text: item count and cart total.
@Composable
fun CartSummary(visitor: LiveVisitor) {
    // Count and total are inserted with their default string forms and are not number-formatted;
    // the colour literal is ARGB with full alpha.
    Text(
        text = "\ud83d\uded2 ${visitor.cartItemCount} في السلة (${visitor.cartTotal} ر.س)",
        modifier = Modifier.padding(
            horizontal = 6.dp,
            vertical = 2.dp
        ), color = Color(color = 0xFF854D0E), fontSize = 10.sp, fontWeight = FontWeight.Bold
    )
}
