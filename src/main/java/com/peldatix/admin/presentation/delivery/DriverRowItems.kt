/*
 * Adds one lazy-list item per driver, each wrapping the caller's driver content in a clickable
 * rounded card. Each item compares the shared selectedDriverId state with its driver's id to pick
 * the card colour, and passes that same flag to the content so both agree.
 */
package com.peldatix.admin.presentation.delivery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.peldatix.admin.domain.model.DeliveryDriver
import com.peldatix.admin.presentation.theme.PeldatixGold

// One selectable card per driver; the selected driver is highlighted in gold.
internal fun LazyListScope.AssignmentRow(
    drivers: List<DeliveryDriver>,
    selectedDriverId: MutableState<Long?>,
    driverContent: @Composable (DeliveryDriver, Boolean) -> Unit
) {
    items(drivers) { driver ->
        val isSelected = selectedDriverId.value == driver.id
        // Reading selectedDriverId.value inside the item content makes a change to that state
        // recompose the items and move the gold highlight.
        Surface(
            modifier = Modifier.clickable(onClick = SelectDriverAction(driver, selectedDriverId)),
            shape = RoundedCornerShape(8.dp),
            color = if (isSelected) PeldatixGold else Color(0xFFF1F5F9)
        ) {
            driverContent(driver, isSelected)
        }
    }
}
