/*
 * Draws a faint rule-of-thirds grid over the drawing area, with two vertical and two horizontal
 * lines at one third and two thirds of the size.
 */
package com.peldatix.admin.presentation.live

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

internal object StudioGridLines : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        with(canvas) {
            // Converts 1dp to pixels at the current density, so the lines keep the same physical
            // thickness on every screen.
            val lineWidth = 1.dp.toPx()
            // White at 8% alpha keeps the grid barely visible over the content beneath.
            val gridColor = Color.White.copy(alpha = 0.08f)

            // Vertical lines
            drawLine(
                color = gridColor,
                start = Offset(size.width / 3, 0f),
                end = Offset(size.width / 3, size.height),
                strokeWidth = lineWidth
            )
            // For an area 300px wide, the two vertical lines fall at x = 100 and x = 200.
            drawLine(
                color = gridColor,
                start = Offset(size.width * 2/3, 0f),
                end = Offset(size.width * 2/3, size.height),
                strokeWidth = lineWidth
            )

            // Horizontal lines
            drawLine(
                color = gridColor,
                start = Offset(0f, size.height / 3),
                end = Offset(size.width, size.height / 3),
                strokeWidth = lineWidth
            )
            drawLine(
                color = gridColor,
                start = Offset(0f, size.height * 2/3),
                end = Offset(size.width, size.height * 2/3),
                strokeWidth = lineWidth
            )
        }
    }
}
