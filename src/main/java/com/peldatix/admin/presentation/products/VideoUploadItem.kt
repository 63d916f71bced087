/*
 * Renders a bordered card for attaching a promotional video: a header row with a button that
 * starts the video picker and, when a video URL is present, a confirmation row with a button that
 * clears it. The caller owns the URL state, the upload flag and the picker launcher and passes
 * them in. Because the URL is read from a MutableState during composition, any write to it
 * recomposes the card. The upload flag is a plain Boolean, so the button only reflects a new
 * upload status when the caller builds a new instance with the new value.
 */
package com.peldatix.admin.presentation.products

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldatix.admin.presentation.theme.PeldatixBorder
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixSuccess

/**
 * Holds no state of its own. The only value this card can change is videoUrl, through the clear
 * handler.
 */
internal class VideoUploadItem(
    private val videoUrl: MutableState<String>,
    private val isUploadingVideo: Boolean,
    private val videoPicker: ManagedActivityResultLauncher<String, Uri?>
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called inside a lazy list item.
     * The body uses nothing from that scope.
     */
    @Composable
    fun LazyItemScope.Content() {
        // ── Promotional Video ──
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF0F172A).copy(alpha = 0.05f), RoundedCornerShape(12.dp))
                .border(1.dp, PeldatixBorder, RoundedCornerShape(12.dp))
                .padding(12.dp)
        ) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Videocam, contentDescription = null, modifier = Modifier.size(18.dp), tint = PeldatixGold)
                    Text("فيديو العرض الترويجي (Reel)", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = PeldatixDarkCharcoal)
                }
                // While an upload runs, the button is disabled, which blocks a second picker
                // launch. VideoUploadButtonLabel receives the same flag to choose the label shown
                // inside the button.
                Button(
                    onClick = LaunchVideoPicker(videoPicker),
                    enabled = !isUploadingVideo,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E293B), contentColor = PeldatixGold),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                ) { with(VideoUploadButtonLabel(isUploadingVideo)) { Content() } }
            }
            // isNotBlank hides the row for an empty URL and also for one that is only whitespace,
            // such as " ", so a stray space does not show an attached video.
            if (videoUrl.value.isNotBlank()) {
                Spacer(Modifier.height(6.dp))
                Row(modifier = Modifier.fillMaxWidth().background(PeldatixSuccess.copy(alpha = 0.12f), RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("✓ تم إرفاق الفيديو الترويجي", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color(0xFF059669))
                    // ClearVideoUrl is given the same state object this card reads. Whatever it
                    // writes to that state recomposes this branch, so the row disappears once the
                    // URL becomes blank.
                    IconButton(onClick = ClearVideoUrl(videoUrl), modifier = Modifier.size(18.dp)) {
                        Icon(Icons.Default.Close, contentDescription = null, tint = Color(0xFFF85149), modifier = Modifier.size(14.dp))
                    }
                }
            }
        }
    }
}
