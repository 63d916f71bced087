/*
 * Named brand, text and status colours as Compose Color constants; the theme maps several of them
 * into its Material colour scheme, while the status colours are left for direct reference.
 */
package com.peldatix.admin.presentation.theme

import androidx.compose.ui.graphics.Color

/**
 * Each literal is 0xAARRGGBB with alpha FF, so every colour here is fully opaque.
 */
val PeldatixDarkCharcoal = Color(0xFF1A1A1A)
val PeldatixCardBg       = Color(0xFF141416)
val PeldatixGold         = Color(0xFFBF9648)
val PeldatixSlate        = Color(0xFF8E9BAE)
val PeldatixWhite        = Color(0xFFFFFFFF)
val PeldatixOffWhite     = Color(0xFFF9FAFB)
val PeldatixBorder       = Color(0xFFE5E7EB)
val PeldatixTextPrimary  = Color(0xFF111827)
val PeldatixTextMuted    = Color(0xFF6B7280)

// Status Colors
val PeldatixSuccess      = Color(0xFF10B981)
val PeldatixWarning      = Color(0xFFF59E0B)
val PeldatixDanger       = Color(0xFFEF4444)
val PeldatixInfo         = Color(0xFF3B82F6)

val PrimaryLight = Color(0xFFEEF2F6)
