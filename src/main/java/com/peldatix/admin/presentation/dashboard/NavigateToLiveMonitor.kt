/*
 * Because it implements () -> Unit, an instance can serve directly as an onClick handler bound to
 * one controller.
 */
package com.peldatix.admin.presentation.dashboard

import androidx.navigation.NavHostController
import com.peldatix.admin.presentation.navigation.Screen

/**
 * Navigates to [Screen.LiveMonitor].
 */
internal class NavigateToLiveMonitor(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Default options apply, so repeated calls stack duplicate entries.
     */
    override fun invoke() {
        navController.navigate(Screen.LiveMonitor.route)
    }
}
