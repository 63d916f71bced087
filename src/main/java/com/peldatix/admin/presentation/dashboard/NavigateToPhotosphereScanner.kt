/*
 * Implements () -> Unit, so the controller is captured once and the scanner route opens on each
 * call.
 */
package com.peldatix.admin.presentation.dashboard

import androidx.navigation.NavHostController
import com.peldatix.admin.presentation.navigation.Screen

/**
 * Navigates to [Screen.PhotosphereScanner].
 */
internal class NavigateToPhotosphereScanner(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Uses default options, so every call adds a back-stack entry.
     */
    override fun invoke() {
        navController.navigate(Screen.PhotosphereScanner.route)
    }
}
