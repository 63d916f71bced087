/*
 * Draws one entry of the beauty filter list as a clickable card whose border, fill and Arabic
 * title colour show whether it is the selected filter. A click passes the filter to
 * viewModel.selectFilter. The highlight is read only from uiState's selectedFilter, so it changes
 * when that state changes, not on the click itself.
 */
package com.peldatix.admin.presentation.live

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldatix.admin.presentation.theme.PeldatixGold

// The card of one entry of the filter list: called by index from items.
@Composable
fun LazyItemScope.FilterItemContent(
    items: Array<LiveBeautyFilter>,
    uiState: State<LivestreamBroadcastUiState>,
    viewModel: LivestreamBroadcastViewModel,
    index: Int,
) {
    // index must lie within items; an index out of range throws.
    val filter = items[index]
    // This uses equality, not identity, so any filter equal to selectedFilter counts as selected;
    // a null selectedFilter leaves every card unselected.
    val isSelected = uiState.value.selectedFilter == filter

    // The border and the card use the same 12.dp rounded shape, so the outline follows the card's
    // corners.
    Card(
        modifier =
            Modifier
                .clickable(onClick = { viewModel.selectFilter(filter) })
                .border(
                    width = if (isSelected) 1.5.dp else 0.5.dp,
                    color = if (isSelected) PeldatixGold else Color.DarkGray,
                    shape = RoundedCornerShape(12.dp),
                ),
        shape = RoundedCornerShape(12.dp),
        colors =
            CardDefaults.cardColors(
                containerColor =
                    if (isSelected) {
                        // A selected card gets a faint gold fill at 15% opacity, matching its gold
                        // border.
                        PeldatixGold.copy(alpha = 0.15f)
                    } else {
                        Color(0xFF181820)
                    },
            ),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The emoji comes first, then a 6.dp gap, then a column with the Arabic title above
            // the English one.
            Text(text = filter.iconEmoji, fontSize = 16.sp)
            Spacer(modifier = Modifier.width(6.dp))
            Column {
                Text(
                    text = filter.titleAr,
                    color = if (isSelected) PeldatixGold else Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The English title stays gray whether or not the card is selected.
                Text(
                    text = filter.titleEn,
                    color = Color.Gray,
                    fontSize = 9.sp,
                )
            }
        }
    }
}
