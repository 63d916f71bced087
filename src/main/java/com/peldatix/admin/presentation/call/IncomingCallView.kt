package com.peldatix.admin.presentation.call

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peldatix.admin.presentation.theme.PeldatixDanger
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixSlate
import com.peldatix.admin.presentation.theme.PeldatixSuccess
import com.peldatix.admin.presentation.theme.PeldatixWhite

/**
 * The ringing screen: who calls, whether it is a video call, and the answer and decline buttons.
 */
@Composable
fun IncomingCallView(
    callerName: String,
    sessionId: Long,
    isVideo: Boolean,
    onAccept: () -> Unit,
    onDecline: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(48.dp))
        Text("مكالمة واردة", color = PeldatixSlate, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(24.dp))
        Box(
            modifier = Modifier
                .size(112.dp)
                .background(PeldatixGold, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text(
                callerName.trim().take(1).ifEmpty { "؟" },
                color = PeldatixDarkCharcoal,
                style = MaterialTheme.typography.displayMedium,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.height(20.dp))
        Text(
            callerName,
            color = PeldatixWhite,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier
                .background(PeldatixGold.copy(alpha = 0.15f), RoundedCornerShape(50))
                .padding(horizontal = 14.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                if (isVideo) Icons.Filled.Videocam else Icons.Filled.Call,
                contentDescription = null,
                tint = PeldatixGold,
                modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(6.dp))
            Text(if (isVideo) "مكالمة فيديو" else "مكالمة صوتية", color = PeldatixGold)
        }
        Spacer(Modifier.height(8.dp))
        Text("جلسة رقم $sessionId", color = PeldatixSlate, style = MaterialTheme.typography.bodySmall)

        Spacer(Modifier.weight(1f))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            CallRoundButton(Icons.Filled.CallEnd, "رفض", PeldatixDanger, onDecline)
            CallRoundButton(if (isVideo) Icons.Filled.Videocam else Icons.Filled.Call, "قبول", PeldatixSuccess, onAccept)
        }
    }
}

/** A large round call button with its label underneath. */
@Composable
internal fun CallRoundButton(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        FilledIconButton(
            onClick = onClick,
            modifier = Modifier.size(72.dp),
            colors = IconButtonDefaults.filledIconButtonColors(containerColor = color, contentColor = PeldatixWhite)
        ) {
            Icon(icon, contentDescription = label, modifier = Modifier.size(32.dp))
        }
        Spacer(Modifier.height(8.dp))
        Text(label, color = PeldatixWhite, style = MaterialTheme.typography.labelLarge)
    }
}
