/*
 * A function object holding a NavHostController; invoking it opens the image studio route.
 */
package com.peldatix.admin.presentation.dashboard

import androidx.navigation.NavHostController
import com.peldatix.admin.presentation.navigation.Screen

internal class NavigateToImageStudio(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Runs on every call, with no duplicate check.
     */
    override fun invoke() {
        navController.navigate(Screen.ImageStudio.route)
    }
}
