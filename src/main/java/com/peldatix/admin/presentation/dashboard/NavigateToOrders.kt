/*
 * A callable bound to a NavHostController that opens the orders route when invoked.
 */
package com.peldatix.admin.presentation.dashboard

import androidx.navigation.NavHostController
import com.peldatix.admin.presentation.navigation.Screen

internal class NavigateToOrders(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * No NavOptions are given, so each call pushes a new entry.
     */
    override fun invoke() {
        navController.navigate(Screen.Orders.route)
    }
}
