/*
 * Draws one packaging mode's label as small, bold, centred text, coloured by whether that mode is
 * selected.
 */
package com.peldatix.admin.presentation.photosphere

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun PackagingModeLabel(isSelected: Boolean, modeLabel: String) {
    // The selected label is black and an unselected one gets a fixed light tone, so this
    // composable shows selection only through text colour.
    val textColor = if (isSelected) Color.Black else Color(0xFFE2E8F0)
    Text(
        text = modeLabel,
        color = textColor,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp)
    )
}
