/*
 * Supplies the admin dashboard's top app bar actions as a row of icon buttons. Five of them
 * navigate through the given NavHostController with default options, so each tap pushes a new
 * back-stack entry. The sixth stays on this screen and asks the view model to reload telemetry. As
 * a RowScope extension, it must be called inside a Row-based slot, and its buttons appear left to
 * right in call order.
 */
package com.peldatix.admin.presentation.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CellTower
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.peldatix.admin.presentation.navigation.Screen

@Composable
internal fun RowScope.AdminDashboardTopAppBarActions(navController: NavHostController, viewModel: AdminDashboardViewModel) {
    // The description "Support" is passed positionally here and for Monitor; it fills the same
    // contentDescription parameter the named calls use.
    IconButton(onClick = { navController.navigate(Screen.SupportInbox.route) }) { 
        Icon(Icons.Default.Forum, "Support")
    }
    IconButton(onClick = { navController.navigate(Screen.Products.route) }) { 
        Icon(Icons.Default.Inventory, contentDescription = "Products")
    }
    IconButton(onClick = { navController.navigate(Screen.LiveBroadcast.route) }) { 
        Icon(Icons.Default.CellTower, contentDescription = "Broadcast")
    }
    IconButton(onClick = { navController.navigate(Screen.LiveMonitor.route) }) {
        Icon(Icons.Default.MonitorHeart, "Monitor")
    }
    IconButton(onClick = { navController.navigate(Screen.Settings.route) }) {
        Icon(Icons.Default.Settings, contentDescription = "Settings")
    }
    // Unlike the others, this button does not navigate; it only triggers loadTelemetry on the
    // shared view model.
    IconButton(onClick = { viewModel.loadTelemetry() }) {
        Icon(Icons.Default.Refresh, contentDescription = "Refresh")
    }
}
