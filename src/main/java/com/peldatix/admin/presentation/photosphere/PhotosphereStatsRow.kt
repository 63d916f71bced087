/*
 * Shows a one-line summary of scanner state: a status dot and a captured-versus-total count on one
 * side, and the current orientation angles on the other. Every value is read from uiState.value,
 * so the row recomposes when the state changes.
 */
package com.peldatix.admin.presentation.photosphere

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldatix.admin.presentation.theme.PeldatixSuccess

@Composable
internal fun PhotosphereStatsRow(uiState: State<PhotosphereUiState>) {
    Row(
        modifier = Modifier.padding(10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The dot and count are grouped so they stay together with 8dp gaps, while SpaceBetween
        // pushes the angle text to the far end.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The status dot takes one colour when isAligned holds and another otherwise.
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .clip(CircleShape)
                    .background(if (uiState.value.isAligned) PeldatixSuccess else Color(0xFFD4AF37))
            )
            // The counts come straight from the state, so capturedCount 3 with 12 targets reads "3
            // / 12" before the label.
            Text(
                text = "${uiState.value.capturedCount} / ${uiState.value.targets.size} اتجاه كروي",
                color = Color(0xFFF8FAFC),
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold
            )
        }
        
        // toInt truncates toward zero, so an azimuth of 179.8 shows as 179 and a pitch of -0.6
        // shows as 0.
        Text(
            text = "الزاوية: ${uiState.value.orientation.azimuth.toInt()}° | الميل: ${uiState.value.orientation.pitch.toInt()}°",
            color = Color(0xFF38BDF8),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
