/*
 * Renders the title and description inputs of the broadcast set-up form inside a dark,
 * gold-bordered card. Each field reads its value from the caller's MutableState and writes every
 * change straight back, so the text shown is always what the caller holds. Apart from the two
 * fields, the card holds only a decorative header row.
 */
package com.peldatix.admin.presentation.live

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldatix.admin.presentation.theme.PeldatixGold

/**
 * Holds no state of its own. The caller owns both MutableStates and sees every keystroke as soon
 * as it is written.
 */
@Composable
internal fun StreamDetailsItem(
    streamTitle: MutableState<String>,
    streamDescription: MutableState<String>
) {
    // Colours are fixed here rather than taken from the theme, so the card looks the same whatever
    // theme is active.
    Card(
        colors = CardDefaults.cardColors(containerColor = Color(0xFF181820)),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, PeldatixGold.copy(alpha = 0.3f))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon is decorative, so it has no content description and the header text
                // beside it carries the meaning.
                Icon(Icons.Default.Videocam, null, tint = PeldatixGold)
                Spacer(Modifier.width(8.dp))
                Text("بيانات وإعدادات البث الحي", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(14.dp))
            
            // The field is not marked singleLine, so the Enter key inserts a line break and a
            // title can span several lines.
            OutlinedTextField(
                value = streamTitle.value,
                onValueChange = { streamTitle.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("عنوان البث") },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = PeldatixGold,
                    unfocusedBorderColor = Color.DarkGray
                ),
                shape = RoundedCornerShape(12.dp)
            )
            Spacer(Modifier.height(12.dp))
            
            // maxLines = 3 caps the field's height, not the text. Longer descriptions scroll
            // inside the field and are kept in full.
            OutlinedTextField(
                value = streamDescription.value,
                onValueChange = { streamDescription.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("وصف البث") },
                maxLines = 3,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = PeldatixGold,
                    unfocusedBorderColor = Color.DarkGray
                ),
                shape = RoundedCornerShape(12.dp)
            )
        }
    }
}
