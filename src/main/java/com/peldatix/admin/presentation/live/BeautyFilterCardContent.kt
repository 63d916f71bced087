/*
 * Draws the inside of one beauty-filter card as a centred column of three texts taken from a
 * LiveBeautyFilter. The caller supplies the card and the selection flag, and the flag changes only
 * the colour of the middle title.
 */
package com.peldatix.admin.presentation.live

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldatix.admin.presentation.theme.PeldatixGold

/** One filter card's face: its emoji, the Arabic title (gold when selected) and the English one. */
@Composable
internal fun BeautyFilterCardContent(filter: LiveBeautyFilter, isSelected: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp, horizontal = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(filter.iconEmoji, fontSize = 22.sp)
        // Centred alignment keeps every wrapped line of a long title centred under the emoji. The
        // column's height follows the text, so the card grows taller to fit it.
        Text(
            filter.titleAr,
            color = if (isSelected) PeldatixGold else Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Text(filter.titleEn, color = Color.Gray, fontSize = 9.sp, textAlign = TextAlign.Center)
    }
}
