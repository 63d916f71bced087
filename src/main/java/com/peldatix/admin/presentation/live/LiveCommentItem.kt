/*
 * Draws one live comment as a row in a lazy list: a name and message column plus a "Mute" chip on
 * a dark rounded background. The class holds the comment list and the mute callback, and its
 * invoke extension on LazyItemScope takes a list position, looks up that comment and draws it.
 */
package com.peldatix.admin.presentation.live

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldatix.admin.domain.model.LiveComment
import com.peldatix.admin.presentation.theme.PeldatixDanger
import com.peldatix.admin.presentation.theme.PeldatixGold

class LiveCommentItem(
    private val items: List<LiveComment>,
    private val onMuteUser: (LiveComment) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie in 0 until items.size; otherwise the list lookup throws
        // IndexOutOfBoundsException.
        val comment = items[index]
            Row(
                modifier = Modifier.fillMaxWidth().background(Color.Black.copy(0.5f), RoundedCornerShape(8.dp)).padding(8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives this column all width left after the spacer and the Mute chip,
                // so long messages wrap rather than push the chip out of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text("@" + comment.userName, color = PeldatixGold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(2.dp))
                    Text(comment.content, color = Color.White, fontSize = 12.sp, lineHeight = 14.sp)
                }
                Spacer(Modifier.width(6.dp))
                // clickable comes before background and padding, so the whole padded chip is the
                // tap target. A tap hands the comment captured for this row to onMuteUser; the row
                // itself changes nothing.
                Text(
                    "Mute", 
                    modifier = Modifier.clickable { onMuteUser(comment) }.background(Color.White.copy(0.1f), RoundedCornerShape(4.dp)).padding(horizontal = 4.dp, vertical = 2.dp), 
                    color = PeldatixDanger, 
                    fontSize = 9.sp, 
                    fontWeight = FontWeight.Bold
                )
            }
    }
}
