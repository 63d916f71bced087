/*
 * Lets a NavHostController-backed navigation to the live broadcast route be passed as a plain
 * callback.
 */
package com.peldatix.admin.presentation.dashboard

import androidx.navigation.NavHostController
import com.peldatix.admin.presentation.navigation.Screen

internal class NavigateToLiveBroadcast(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Each call adds a back-stack entry.
     */
    override fun invoke() {
        navController.navigate(Screen.LiveBroadcast.route)
    }
}
