/*
 * Renders a visitor's platform display name as a small semibold label whose colour depends on a
 * flag from the caller.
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

// Platform badge text; app visitors and web visitors get different colours.
@Composable
fun PlatformLabel(visitor: LiveVisitor, isApp: Boolean) {
    // The colour follows the isApp argument rather than anything read from visitor, so the caller
    // must pass a flag that matches platformDisplayName.
    Text(
        text = visitor.platformDisplayName,
        modifier = Modifier.padding(
            horizontal = 8.dp,
            vertical = 3.dp
        ), color = if (isApp) Color(color = 0xFF92400E) else Color(color = 0xFF1E40AF)
        , fontSize = 10.sp, fontWeight = FontWeight.SemiBold
    )
}
