/*
 * Sums up the broadcast studio in one card. It reads the current LivestreamBroadcastUiState and
 * shows label and value lines for the ingest server, the stream key, the camera and the chosen
 * filter, followed by at most one message. Its only call back into the view model is
 * clearMessages, made when that message row is tapped. StatusLine lays out every label and value
 * pair with a fixed-width label column, so the values line up.
 */
package com.peldatix.admin.presentation.live

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.SettingsInputAntenna
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldatix.admin.presentation.theme.PeldatixDanger
import com.peldatix.admin.presentation.theme.PeldatixGold

/** The studio's ingest settings, the filter it starts with and the last message (tap to clear). */
@Composable
internal fun StreamStatusItem(uiState: State<LivestreamBroadcastUiState>, viewModel: LivestreamBroadcastViewModel) {
    // Reading value here subscribes the card to the state, so any change in it recomposes the
    // whole card.
    val state = uiState.value
    Card(
        colors = CardDefaults.cardColors(containerColor = Color(0xFF181820)),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, PeldatixGold.copy(alpha = 0.3f))
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.SettingsInputAntenna, null, tint = PeldatixGold)
                Spacer(Modifier.width(8.dp))
                Text("حالة الاستوديو", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(10.dp))
            StatusLine("خادم البث", state.rtmpServerUrl)
            // A key that is empty or only whitespace shows the placeholder label instead of an
            // empty value.
            StatusLine("مفتاح البث", state.streamKey.ifBlank { "يُنشأ عند بدء البث" })
            // A stopped camera shows one label whatever isFrontCamera holds. Only an active camera
            // is described as front or back.
            StatusLine("الكاميرا", if (state.isCameraActive) (if (state.isFrontCamera) "أمامية" else "خلفية") else "متوقفة")
            StatusLine("الفلتر", "${state.selectedFilter.iconEmoji} ${state.selectedFilter.titleAr}")
            // When both are set, only the error is shown, which matches the colour test below. The
            // status message can appear only while error is null.
            val message = state.error ?: state.statusMessage
            if (message != null) {
                Spacer(Modifier.height(8.dp))
                // The whole row takes the tap, not just the close icon, and the tap calls
                // clearMessages.
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { viewModel.clearMessages() },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        message,
                        color = if (state.error != null) PeldatixDanger else PeldatixGold,
                        fontSize = 12.sp,
                        modifier = Modifier.weight(1f)
                    )
                    Icon(Icons.Default.Close, "Dismiss", tint = Color.Gray)
                }
            }
        }
    }
}

@Composable
private fun StatusLine(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        // The fixed 90.dp label column lines the values up under each other, and a longer label
        // wraps inside it.
        Text(label, color = Color.Gray, fontSize = 12.sp, modifier = Modifier.width(90.dp))
        Text(value, color = Color.White, fontSize = 12.sp)
    }
}
