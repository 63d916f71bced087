/*
 * Shows one LiveComment as a rounded, bordered row: the author and the text are stacked on the
 * left, and a mute icon button sits on the right. The row reacts to nothing itself. It only
 * forwards the button press through onMuteUser, so the caller decides which user that is and what
 * muting does.
 */
package com.peldatix.admin.presentation.live

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldatix.admin.domain.model.LiveComment
import com.peldatix.admin.presentation.theme.PeldatixBorder
import com.peldatix.admin.presentation.theme.PeldatixDanger
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixTextPrimary
import com.peldatix.admin.presentation.theme.PeldatixWhite

/** One viewer comment in the moderator's list, with a button that mutes its author. */
@Composable
internal fun CommentRowItem(comment: LiveComment, onMuteUser: () -> Unit) {
    // Modifier order matters. The first padding sits outside the white fill, so it becomes the gap
    // between rows, and the last one pads the content inside the border. That last padding has no
    // end value because the icon button's own size keeps it off the edge.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)
            .background(PeldatixWhite, RoundedCornerShape(10.dp))
            .border(1.dp, PeldatixBorder, RoundedCornerShape(10.dp))
            .padding(start = 12.dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight gives the text the width the button leaves, so a long comment wraps and the
        // button stays visible.
        Column(Modifier.weight(1f)) {
            Text(comment.userName, color = PeldatixGold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(comment.content, color = PeldatixTextPrimary, fontSize = 13.sp)
        }
        IconButton(onClick = onMuteUser) {
            // The author's name goes into the description so a screen reader can tell the many
            // mute buttons in the list apart.
            Icon(Icons.Default.MicOff, contentDescription = "Mute ${comment.userName}", tint = PeldatixDanger)
        }
    }
}
