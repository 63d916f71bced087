/*
 * Binds one NavHostController into a no-argument function object that opens the accounting route.
 */
package com.peldatix.admin.presentation.dashboard

import androidx.navigation.NavHostController
import com.peldatix.admin.presentation.navigation.Screen

internal class NavigateToAccounting(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Each call pushes another entry, since no NavOptions are passed.
     */
    override fun invoke() {
        navController.navigate(Screen.Accounting.route)
    }
}
