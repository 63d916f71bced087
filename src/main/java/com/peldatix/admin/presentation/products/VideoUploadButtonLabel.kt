/*
 * Draws the content of a row-scoped button: a small gold spinner while a video upload is in
 * progress, otherwise a bold text label.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldatix.admin.presentation.theme.PeldatixGold

/**
 * The upload flag is read only from the constructor, so a changed upload state shows only through
 * a newly built instance.
 */
internal class VideoUploadButtonLabel(private val isUploadingVideo: Boolean) {
    @Composable
    fun RowScope.Content() {
        if (isUploadingVideo) {
            CircularProgressIndicator(modifier = Modifier.size(12.dp), color = PeldatixGold, strokeWidth = 2.dp)
        } else {
            Text("رفع MP4", fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
        }
    }
}
