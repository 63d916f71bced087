/*
 * Shows a driver's status as a small, bold, padded label using the text and color the caller
 * passes in.
 */
package com.peldatix.admin.presentation.delivery

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun DeliveryDriverCardStatusText(statusText: String, statusColor: Color) {
        // Nothing here maps a status to a color; that mapping happens at the call site.
        Text(text = statusText, modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), color = statusColor, fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
}
