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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.peldatix.admin.presentation.theme.PeldatixCardBg
import com.peldatix.admin.presentation.theme.PeldatixDanger
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixSlate
import com.peldatix.admin.presentation.theme.PeldatixWhite
import org.webrtc.SurfaceViewRenderer

/**
 * The connected call: the remote video (or the caller's initial for a voice call), the local
 * preview, the running time as mm:ss (or "calling" while an outgoing call rings) and the call
 * controls. Each renderer view is handed out once, when it is created.
 */
@Composable
fun ActiveCallView(
    callerName: String,
    isVideoCall: Boolean,
    isVideoOff: Boolean,
    isMuted: Boolean,
    isSpeakerOn: Boolean,
    callDurationSeconds: Int,
    onToggleMute: () -> Unit,
    onToggleVideo: () -> Unit,
    onSwitchCamera: () -> Unit,
    onToggleSpeaker: () -> Unit,
    onEndCall: () -> Unit,
    onRemoteRendererReady: (SurfaceViewRenderer) -> Unit,
    onLocalRendererReady: (SurfaceViewRenderer) -> Unit,
    isCalling: Boolean = false
) {
    Box(modifier = Modifier.fillMaxSize()) {
        if (isVideoCall) {
            AndroidView(
                factory = { context -> SurfaceViewRenderer(context).also(onRemoteRendererReady) },
                modifier = Modifier.fillMaxSize()
            )
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 96.dp, end = 16.dp)
                    .size(width = 110.dp, height = 160.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(PeldatixCardBg)
            ) {
                AndroidView(
                    factory = { context -> SurfaceViewRenderer(context).also(onLocalRendererReady) },
                    modifier = Modifier.fillMaxSize()
                )
                if (isVideoOff) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(PeldatixCardBg),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Filled.VideocamOff, contentDescription = "الكاميرا متوقفة", tint = PeldatixSlate)
                    }
                }
            }
        } else {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(128.dp)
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
        }

        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                callerName,
                color = PeldatixWhite,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            Text(
                if (isCalling) "جارٍ الاتصال..." else "%02d:%02d".format(callDurationSeconds / 60, callDurationSeconds % 60),
                color = PeldatixGold,
                style = MaterialTheme.typography.titleMedium
            )
        }

        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(PeldatixDarkCharcoal.copy(alpha = 0.7f))
                .padding(vertical = 20.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            CallControl(
                if (isMuted) Icons.Filled.MicOff else Icons.Filled.Mic,
                if (isMuted) "إلغاء الكتم" else "كتم",
                isMuted,
                onToggleMute
            )
            if (isVideoCall) {
                CallControl(
                    if (isVideoOff) Icons.Filled.VideocamOff else Icons.Filled.Videocam,
                    if (isVideoOff) "تشغيل الكاميرا" else "إيقاف الكاميرا",
                    isVideoOff,
                    onToggleVideo
                )
                CallControl(Icons.Filled.Cameraswitch, "تبديل الكاميرا", false, onSwitchCamera)
            }
            CallControl(
                if (isSpeakerOn) Icons.AutoMirrored.Filled.VolumeUp else Icons.AutoMirrored.Filled.VolumeOff,
                "مكبر الصوت",
                isSpeakerOn,
                onToggleSpeaker
            )
            CallRoundButton(Icons.Filled.CallEnd, "إنهاء", PeldatixDanger, onEndCall)
        }
    }
}

/** A round control; gold while its setting is on. */
@Composable
private fun CallControl(icon: ImageVector, label: String, active: Boolean, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        FilledIconButton(
            onClick = onClick,
            modifier = Modifier.size(56.dp),
            colors = IconButtonDefaults.filledIconButtonColors(
                containerColor = if (active) PeldatixGold else PeldatixCardBg,
                contentColor = if (active) PeldatixDarkCharcoal else PeldatixWhite
            )
        ) {
            Icon(icon, contentDescription = label)
        }
        Spacer(Modifier.height(6.dp))
        Text(label, color = PeldatixWhite, style = MaterialTheme.typography.labelSmall)
    }
}
