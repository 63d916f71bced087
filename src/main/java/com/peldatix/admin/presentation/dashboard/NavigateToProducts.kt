/*
 * Wraps a NavHostController as a no-argument callback that opens the products route.
 */
package com.peldatix.admin.presentation.dashboard

import androidx.navigation.NavHostController
import com.peldatix.admin.presentation.navigation.Screen

internal class NavigateToProducts(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Each invocation pushes a new entry onto the back stack.
     */
    override fun invoke() {
        navController.navigate(Screen.Products.route)
    }
}
