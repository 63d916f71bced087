/*
 * Wraps content in MaterialTheme with one fixed light colour scheme built from the brand colours.
 */
package com.peldatix.admin.presentation.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Slots not named here, such as error or surfaceVariant, keep the lightColorScheme defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary          = PeldatixDarkCharcoal,
    onPrimary        = PeldatixWhite,
    secondary        = PeldatixGold,
    onSecondary      = PeldatixDarkCharcoal,
    tertiary         = PeldatixSlate,
    background       = PeldatixOffWhite,
    onBackground     = PeldatixTextPrimary,
    surface          = PeldatixWhite,
    onSurface        = PeldatixTextPrimary,
    outline          = PeldatixBorder,
)

/**
 * The light scheme applies whatever the system dark-mode setting is; typography and shapes stay
 * Material defaults.
 */
@Composable
fun PeldatixAdminTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LightColorScheme,
        content     = content
    )
}
