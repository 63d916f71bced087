/*
 * Lets the caller's two pieces of state choose a broadcast's audience. The switch writes isGlobal.
 * While the switch is off, a wrapping row holds one chip per code in LIVE_AUDIENCE_COUNTRIES, and
 * each chip adds its code to selectedCountries or removes it. Nothing is stored locally, so the
 * caller's state is the only record, and each write recomposes the card. Turning the switch back
 * on hides the chips but leaves selectedCountries untouched, so the earlier picks come back when
 * it is turned off again.
 */
package com.peldatix.admin.presentation.live

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold

/** The markets the broadcast starts in, the studio's default market list. */
internal val LIVE_AUDIENCE_COUNTRIES = listOf("SA", "AE", "KW", "QA", "US")

/** Who may watch: everyone, or only the chosen countries. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AudienceItem(isGlobal: MutableState<Boolean>, selectedCountries: MutableState<Set<String>>) {
    Card(
        colors = CardDefaults.cardColors(containerColor = Color(0xFF181820)),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, PeldatixGold.copy(alpha = 0.3f))
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight takes all the width the switch leaves, which pushes the switch to the
                // row's end and lets a long label wrap instead of squeezing the switch.
                Text("بث عالمي لكل الدول", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                Switch(
                    checked = isGlobal.value,
                    onCheckedChange = { isGlobal.value = it },
                    colors = SwitchDefaults.colors(checkedTrackColor = PeldatixGold)
                )
            }
            // The chips are hidden rather than the set cleared, so the caller must ignore
            // selectedCountries itself whenever isGlobal is true.
            if (!isGlobal.value) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A code in selectedCountries that is not in this list never gets a chip, so
                    // it cannot be removed from this card.
                    LIVE_AUDIENCE_COUNTRIES.forEach { code ->
                        val selected = code in selectedCountries.value
                        // The toggle assigns a new set instead of changing the old one, and that
                        // assignment is what makes MutableState recompose. For example, {SA} plus
                        // a tap on AE gives {SA, AE}, and a second tap on SA then gives {AE}.
                        FilterChip(
                            selected = selected,
                            onClick = { selectedCountries.value = if (selected) selectedCountries.value - code else selectedCountries.value + code },
                            label = { Text(code, fontSize = 11.sp) },
                            colors = FilterChipDefaults.filterChipColors(
                                labelColor = Color.White,
                                selectedContainerColor = PeldatixGold,
                                selectedLabelColor = PeldatixDarkCharcoal
                            )
                        )
                    }
                }
            }
        }
    }
}
