package com.peldatix.admin.presentation.photosphere

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun PhotosphereStatusText(uiState: State<PhotosphereUiState>) {
    // Order matters here. While the turntable is active the text is black even if isAligned is
    // true. The aligned colour only applies otherwise.
    val statusTextColor = when {
        uiState.value.isTurntableActive -> Color.Black
        uiState.value.isAligned -> Color.White
        else -> Color(0xFFCBD5E1)
    }
    Text(
        text = uiState.value.statusMessage,
        color = statusTextColor,
        fontSize = 11.5.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
    )
}
