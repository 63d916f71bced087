/*
 * Immutable record of one reaction's id, emoji, start position and colour.
 */
package com.peldatix.admin.presentation.live

import androidx.compose.ui.graphics.Color

data class FloatingReaction(
    val id: Long,
    val emoji: String,
    val startXFraction: Float,
    val color: Color
)
