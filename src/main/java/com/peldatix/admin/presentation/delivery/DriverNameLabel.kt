/*
 * Shows a driver's name as small bold text whose color marks whether the driver is the selected
 * one.
 */
package com.peldatix.admin.presentation.delivery

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldatix.admin.domain.model.DeliveryDriver

@Composable
internal fun DriverNameLabel(driver: DeliveryDriver, isSelected: Boolean) {
    Text(
        text = driver.name,
        color = if (isSelected) {
            // Selected drivers get black text, which stands out against the dark gray used for
            // every other driver in the list.
            androidx.compose.ui.graphics.Color.Black
        } else {
            androidx.compose.ui.graphics.Color.DarkGray
        },
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
    )
}
