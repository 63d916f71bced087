/*
 * Works as a function over LazyListScope, so an instance can be passed wherever lazy row content
 * is expected, and invoking it adds one item per LiveBeautyFilter value. Each item compares the
 * shared uiState's selectedFilter with its own filter and uses that flag for the border, fill and
 * inner content. A click goes through SelectFilterAction to the view model, which changes the
 * state this row reads.
 */
package com.peldatix.admin.presentation.live

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.peldatix.admin.presentation.theme.PeldatixGold

// Content of the beauty filter LazyRow: one card per filter, the selected one highlighted.
internal class BeautyFilterRow(
    private val uiState: State<LivestreamBroadcastUiState>,
    private val viewModel: LivestreamBroadcastViewModel
) : (LazyListScope) -> Unit {
    override operator fun invoke(scope: LazyListScope) {
        // Cards follow the declaration order of LiveBeautyFilter; reading uiState.value inside
        // each item makes it recompose when the selection changes.
        scope.items(LiveBeautyFilter.values()) { filter ->
            val isSelected = uiState.value.selectedFilter == filter

            // The border and the card use the same 14.dp corner radius, so the outline follows the
            // card's edge; changing only one would misalign them.
            Card(
                modifier = Modifier
                    .width(90.dp)
                    .clickable(onClick = SelectFilterAction(viewModel, filter))
                    .border(
                        width = if (isSelected) 2.dp else 0.5.dp,
                        color = if (isSelected) {
                            PeldatixGold
                        } else {
                            Color.DarkGray
                        },
                        shape = RoundedCornerShape(14.dp)
                    ),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isSelected) {
                        // The selected fill is gold at 20% alpha, a tint under the full-strength
                        // gold border.
                        PeldatixGold.copy(alpha = 0.20f)
                    } else {
                        Color(0xFF1E1E26)
                    }
                )
            ) {
                // isSelected is passed down so the inner content can match the card's highlight.
                BeautyFilterCardContent(
                    filter = filter,
                    isSelected = isSelected
                )
            }
        }
    }
}
