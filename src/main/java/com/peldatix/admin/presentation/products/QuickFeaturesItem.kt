/*
 * Lazy-list item showing a heading and one row of four fixed Arabic tag chips. Each chip's click
 * handler is a TagAppendAction built from that chip's tag and the caller's descriptionState. Taps
 * therefore act on state that the caller owns and reads back.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldatix.admin.presentation.theme.PeldatixBorder
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixOffWhite
import com.peldatix.admin.presentation.theme.PeldatixSlate

/**
 * Quick features bar — tap to auto-append Arabic feature tag to description.
 */
@Composable
internal fun LazyItemScope.QuickFeaturesItem(descriptionState: MutableState<String>) {
    Text("خصائص سريعة للإدراج:", color = PeldatixDarkCharcoal,
        fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
    Spacer(modifier = Modifier.height(4.dp))
    // A Row never wraps, so all four chips share one line across the full width; spacedBy puts 6dp
    // only between neighbours, not at the ends.
    Row(modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top) {
        // Chips appear in this list's order, and the list is rebuilt on each recomposition. Below,
        // remember(feat) keys each click handler on its tag, so a chip keeps the same
        // TagAppendAction across recompositions. Modifier order matters: clip before background
        // rounds the fill, and clickable before padding makes the padded area tappable too.
        listOf("ذهب عيار 18", "صناعة سويسرية", "جلد طبيعي 100%", "إصدار محدود")
            .forEach { feat ->
                Box(
                    modifier = Modifier.clip(RoundedCornerShape(6.dp))
                        .background(PeldatixOffWhite)
                        .border(1.dp, PeldatixBorder, RoundedCornerShape(6.dp))
                        .clickable(onClick = remember(feat) { TagAppendAction(feat, descriptionState) })
                        .padding(horizontal = 6.dp, vertical = 3.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The "+" marks the chip only; the stored text is the bare tag.
                    Text("+ $feat", color = PeldatixSlate, fontSize = 9.5.sp,
                        fontWeight = FontWeight.SemiBold)
                }
            }
    }
}
