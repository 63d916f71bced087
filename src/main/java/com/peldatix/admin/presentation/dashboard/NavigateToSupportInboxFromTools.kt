/*
 * A separate () -> Unit type that holds its own NavHostController and reaches the same inbox route
 * as the studios variant.
 */
package com.peldatix.admin.presentation.dashboard

import androidx.navigation.NavHostController
import com.peldatix.admin.presentation.navigation.Screen

/**
 * Same navigation as [NavigateToSupportInbox].
 */
internal class NavigateToSupportInboxFromTools(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Each call pushes a new entry.
     */
    override fun invoke() {
        navController.navigate(Screen.SupportInbox.route)
    }
}
