/*
 * Builds the settings screen's top app bar as two composable lambdas: one draws the bold,
 * letter-spaced title text, and the bar places it in its title slot. The file-wide opt-in is
 * needed because TopAppBar and TopAppBarDefaults are experimental Material 3 APIs.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.peldatix.admin.presentation.settings

import androidx.compose.foundation.border
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldatix.admin.presentation.theme.PeldatixBorder
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal

/**
 * Because this is a composable lambda value rather than a function, the bar below passes it as-is
 * as its title slot.
 */
internal val settingsTopBarTitle: @Composable () -> Unit = { Text(text = "PORTAL SETTINGS", color = PeldatixDarkCharcoal, fontSize = 14.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp) }

/**
 * Top bar on a white container, using the fixed title from settingsTopBarTitle.
 */
internal val settingsTopBar: @Composable () -> Unit = {
    TopAppBar(
        title = settingsTopBarTitle,
        modifier = Modifier.border(width = 0.dp, color = PeldatixBorder),
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
    )
}
