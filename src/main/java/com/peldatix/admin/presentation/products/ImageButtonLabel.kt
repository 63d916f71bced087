/*
 * Draws the contents of an image-add button inside the caller's row: a small spinner with a
 * smaller status text while an upload runs, otherwise a photo icon with a bold label.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal

@Composable
fun RowScope.ImageButtonLabel(
    isUploadingImage: Boolean
) {
    // The flag is the only input, so the caller must recompose with it changed to swap layouts.
    // Both branches keep the same 4dp gap between the graphic and the text, so only the graphic
    // and the wording change.
    if (isUploadingImage) {
        CircularProgressIndicator(
            modifier = Modifier.size(12.dp),
            color = PeldatixDarkCharcoal,
            strokeWidth = 2.dp
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text("جاري الرفع...", fontSize = 10.5.sp)
    } else {
        Icon(Icons.Filled.AddPhotoAlternate, contentDescription = null, modifier = Modifier.size(14.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text("+ إضافة صورة", fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}
