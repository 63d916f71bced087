/*
 * Renders one staff member in a lazy list as a round avatar with initials, an online badge and a
 * first-name label, and tapping it asks the view model to select that member for chat. The item
 * reads the selection from the shared UI state while composing, so a new selection recomposes it
 * and changes its colours.
 */
package com.peldatix.admin.presentation.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldatix.admin.domain.model.StaffMember
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixSuccess

/**
 * Holds the list, the state and the view model so that each lazy item needs only its index.
 */
class StaffDirectoryItemContent(
    private val staffList: List<StaffMember>,
    private val uiState: State<StaffDirectoryUiState>,
    private val viewModel: StaffDirectoryViewModel
) {
    /**
     * Runs as an extension on LazyItemScope, and the index must lie within staffList or the lookup
     * throws.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val staff = staffList[index]
        // Compares ids rather than whole objects, so a member whose other fields changed still
        // shows as selected, and a null selection highlights nothing.
        val isSelected = uiState.value.selectedStaffForChat?.id == staff.id

        Column(
            modifier = Modifier
                    .clickable { viewModel.selectStaffForChat(staff) }
                    .padding(4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
                // BottomEnd alignment puts the later, smaller badge over the avatar's lower-right
                // corner, where it is drawn on top.
                Box(contentAlignment = Alignment.BottomEnd) {
                // Clipping before background keeps the fill round, and the border turns gold only
                // for the selected member.
                Box(
                    modifier = Modifier
                            .size(46.dp)
                            .clip(CircleShape)
                            .background(if (isSelected) PeldatixGold else Color(0xFF334155))
                            .border(2.dp, if (isSelected) PeldatixGold else Color.Transparent, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                        // Takes the first two characters of the full name, so "ana lopez" shows
                        // "AN", and a one-character name shows just that one letter.
                        Text(
                        text = staff.name.take(2).uppercase(),
                        color = if (isSelected) Color(0xFF0F172A) else Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    }
                    // Online status badge
                    Box(
                    modifier = Modifier
                            .size(12.dp)
                            .clip(CircleShape)
                            .background(if (staff.isOnline) PeldatixSuccess else Color(0xFF64748B))
                            .border(2.dp, Color(0xFF131C2E), CircleShape)
                )
                }
                    Spacer(modifier = Modifier.height(4.dp))
                // Shows the text before the first space, so "Ana Lopez" shows "Ana", because split
                // always returns at least one element.
                Text(
                text = staff.name.split(" ").firstOrNull() ?: staff.name,
                color = if (isSelected) PeldatixGold else Color(0xFFE2E8F0),
                fontSize = 11.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1
            )
        }
    }
}
