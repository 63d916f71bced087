/*
 * A distinct type, also a () -> Unit, whose invoke pushes the same support inbox route through its
 * own controller.
 */
package com.peldatix.admin.presentation.dashboard

import androidx.navigation.NavHostController
import com.peldatix.admin.presentation.navigation.Screen

/**
 * Same navigation as [NavigateToSupportInbox].
 */
internal class NavigateToSupportInboxFromStudios(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Default NavOptions, so each call adds an entry.
     */
    override fun invoke() {
        navController.navigate(Screen.SupportInbox.route)
    }
}
