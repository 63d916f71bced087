/*
 * A thin route entry that passes the nav controller and a view model, taken from Hilt unless a
 * caller supplies one, straight to ProductStudioScreen.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController

@Composable
fun ProductManagementScreen(
    navController: NavHostController,
    viewModel: ProductManagementViewModel = hiltViewModel()
) {
    ProductStudioScreen(
        navController = navController,
        viewModel = viewModel
    )
}
