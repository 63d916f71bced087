/*
 * Implements () -> Unit, so the holder of the controller can hand it out wherever a plain callback
 * fits.
 */
package com.peldatix.admin.presentation.dashboard

import androidx.navigation.NavHostController
import com.peldatix.admin.presentation.navigation.Screen

/**
 * Navigates to [Screen.SupportInbox].
 */
internal class NavigateToSupportInbox(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Pushes a new back-stack entry on every call.
     */
    override fun invoke() {
        navController.navigate(Screen.SupportInbox.route)
    }
}
