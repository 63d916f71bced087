/*
 * Draws the profile header of the settings screen: a circular tinted avatar with a person icon,
 * then a column with the user's name, email and a role badge. The user comes from a Compose State,
 * so the header recomposes when that value changes. When the value is null, each text line shows
 * fixed fallback text.
 */
package com.peldatix.admin.presentation.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldatix.admin.domain.model.User
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixSlate

/**
 * Holds the user state that the header reads. Content extends ColumnScope, so it can only be
 * called from inside a Column.
 */
internal class SettingsScreenCardContent(
    private val currentUser: State<User?>
) {
    @Composable
    fun ColumnScope.Content() {
        Row(modifier = Modifier.fillMaxWidth().padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(56.dp).clip(CircleShape).background(PeldatixGold.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Default.Person, null, modifier = Modifier.size(28.dp), tint = PeldatixGold)
            }
            Spacer(Modifier.width(16.dp))
            Column {
                // Reading value here, during composition, subscribes this Column to changes in the
                // state.
                val user = currentUser.value
                val nameStr = user?.let { "${it.firstName} ${it.lastName}" } ?: "Lead Operator"
                Text(nameStr, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = PeldatixDarkCharcoal)
                Text(user?.email ?: "ops@company.example", fontSize = 12.sp, color = PeldatixSlate, modifier = Modifier.padding(top = 2.dp))
                // The first padding sits outside the clipped shape and acts as a gap above the
                // badge. The last padding sits inside the background, between the fill and the
                // text.
                Box(modifier = Modifier.padding(top = 8.dp).clip(RoundedCornerShape(6.dp)).background(PeldatixGold.copy(alpha = 0.1f)).padding(horizontal = 8.dp, vertical = 2.dp)) {
                    // Only the first role is shown, and every "ROLE_" substring is removed from
                    // it, so "ROLE_ADMIN" shows as "ADMIN". A null user, null roles or an empty
                    // list all show "ADMINISTRATOR".
                    Text(user?.roles?.firstOrNull()?.replace("ROLE_", "") ?: "ADMINISTRATOR", fontSize = 9.sp, fontWeight = FontWeight.Bold, color = PeldatixGold)
                }
            }
        }
    }
}
