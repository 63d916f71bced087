/*
 * Wraps a NavHostController as a no-argument function that opens the web console route.
 */
package com.peldatix.admin.presentation.dashboard

import androidx.navigation.NavHostController
import com.peldatix.admin.presentation.navigation.Screen

internal class NavigateToWebConsole(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Each call pushes another back-stack entry.
     */
    override fun invoke() {
        navController.navigate(Screen.WebConsole.route)
    }
}
