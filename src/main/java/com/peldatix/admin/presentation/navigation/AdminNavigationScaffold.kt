/*
 * Hosts the admin app's navigation: a modal drawer wraps a NavHost that maps each Screen route to
 * its screen, with the support call overlay drawn over whichever screen is showing.
 * SessionManager's login state picks the start route once. After that, a LaunchedEffect sends the
 * user back to sign-in whenever that state turns false. The current back-stack entry decides
 * whether the drawer can be swiped open and which drawer item is highlighted. The drawer lists the
 * drawerScreens entries that pass hasRoute.
 */
package com.peldatix.admin.presentation.navigation

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import kotlinx.coroutines.launch

import com.peldatix.admin.core.storage.SessionManager
import com.peldatix.admin.presentation.accounting.AccountingScreen
import com.peldatix.admin.presentation.auth.AdminLoginScreen
import com.peldatix.admin.presentation.dashboard.AdminDashboardScreen
import com.peldatix.admin.presentation.orders.OrderManagementScreen
import com.peldatix.admin.presentation.delivery.DeliveryManagementScreen
import com.peldatix.admin.presentation.live.LivestreamBroadcastScreen
import com.peldatix.admin.presentation.live.LivestreamMonitorScreen
import com.peldatix.admin.presentation.photosphere.PhotosphereScannerScreen
import com.peldatix.admin.presentation.products.ProductManagementScreen
import com.peldatix.admin.presentation.settings.SettingsScreen
import com.peldatix.admin.presentation.staff.StaffDirectoryScreen
import com.peldatix.admin.presentation.support.SupportCallOverlay
import com.peldatix.admin.presentation.support.SupportInboxScreen
import com.peldatix.admin.presentation.support.SupportInboxViewModel
import com.peldatix.admin.presentation.support.SupportRoomsScreen
import com.peldatix.admin.presentation.vendor.VendorApplicationsScreen
import com.peldatix.admin.presentation.telemetry.LiveVisitorsScreen
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixWhite
import com.peldatix.admin.presentation.webconsole.WebConsoleScreen

/**
 * Every entry the drawer may list, in the order of [Screen]. Login is left out: the drawer is
 * hidden there and a signed-in user has no use for it.
 */
private val drawerScreens = listOf(
    Screen.Dashboard, Screen.Products, Screen.Orders, Screen.ShippingHub, Screen.LiveBroadcast,
    Screen.Settings, Screen.SupportRooms, Screen.SupportInbox, Screen.VendorApplications,
    Screen.LiveVisitors, Screen.LiveMonitor, Screen.WebConsole, Screen.ImageStudio,
    Screen.StaffDirectory, Screen.Accounting, Screen.BarcodeStudio, Screen.PhotosphereScanner,
)

/**
 * True when the graph holds a destination for the route; navigating to one it lacks throws, so
 * the drawer and the dashboard tiles offer only these.
 */
internal fun NavHostController.hasRoute(route: String): Boolean = graph.findNode(route) != null

/**
 * The caller owns navController and must keep the same instance across recompositions. onLogout
 * reaches only the settings route.
 */
@Composable
fun AdminNavigationScaffold(
    navController: NavHostController,
    sessionManager: SessionManager,
    // Handed to the support inbox route and to the call overlay, which shows over every screen.
    supportInboxViewModel: SupportInboxViewModel,
    onLogout: () -> Unit
) {
    // The flow's value feeds both the start route below and the sign-out effect. Only a change to
    // false triggers navigation here. Signing in moves on through the login screen's callback
    // instead.
    val isLoggedIn by sessionManager.isUserLoggedIn.collectAsState()
    // Chosen once: later changes of the session move the back stack instead.
    val startDestination = remember { if (sessionManager.isUserLoggedIn.value) Screen.Dashboard.route else Screen.Login.route }

    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // This state recomposes the scaffold on every navigation. currentRoute stays null until the
    // host has a destination, and while it is null the drawer has no items and cannot be swiped.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route

    // A cleared session (sign-out) leaves nothing behind the sign-in screen.
    LaunchedEffect(isLoggedIn) {
        // The route check means a user already on sign-in is not navigated again, for example at a
        // cold start with no session.
        if (!isLoggedIn && navController.currentDestination?.route != Screen.Login.route) {
            navController.navigate(Screen.Login.route) {
                // Popping the whole graph, start destination included, leaves sign-in alone on the
                // stack, so back can never return to an admin screen.
                popUpTo(navController.graph.id) { inclusive = true }
                launchSingleTop = true
            }
        }
    }

    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = currentRoute != null && currentRoute != Screen.Login.route,
        drawerContent = {
            // The sheet is always there: a drawer first measured empty snaps open when items appear.
            ModalDrawerSheet(drawerContainerColor = PeldatixWhite) {
                if (currentRoute != null && currentRoute != Screen.Login.route) {
                    Column(Modifier.verticalScroll(rememberScrollState())) {
                        Spacer(Modifier.height(16.dp))
                        // Every drawerScreens entry is registered in the NavHost below, so this
                        // filter drops an item only if its composable is removed there.
                        drawerScreens.filter { navController.hasRoute(it.route) }.forEach { screen ->
                            NavigationDrawerItem(
                                label = { Text(screen.title) },
                                icon = { Icon(screen.icon, contentDescription = null) },
                                selected = currentRoute == screen.route,
                                onClick = {
                                    scope.launch { drawerState.close() }
                                    navController.navigate(screen.route) {
                                        // Without inclusive, the dashboard stays at the bottom of
                                        // the stack. Dashboard, then Orders, then Products from
                                        // the drawer leaves the stack as Dashboard, Products, so
                                        // back returns to the dashboard. launchSingleTop stops a
                                        // tap on the current screen from adding a copy.
                                        popUpTo(Screen.Dashboard.route)
                                        launchSingleTop = true
                                    }
                                },
                                modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
                                colors = NavigationDrawerItemDefaults.colors(
                                    selectedContainerColor = PeldatixGold.copy(alpha = 0.15f),
                                    selectedIconColor = PeldatixGold,
                                    selectedTextColor = PeldatixDarkCharcoal
                                )
                            )
                        }
                        Spacer(Modifier.height(16.dp))
                    }
                }
            }
        }
    ) {
        // startDestination comes from remember, so a session change after the first composition
        // cannot swap the host's start.
        NavHost(navController = navController, startDestination = startDestination) {
            composable(Screen.Login.route) {
                // Removing sign-in from the stack on success means back from the dashboard leaves
                // the app instead of showing the form again.
                AdminLoginScreen(onLoginSuccess = {
                    navController.navigate(Screen.Dashboard.route) {
                        popUpTo(Screen.Login.route) { inclusive = true }
                    }
                })
            }
            composable(Screen.Dashboard.route) {
                // The dashboard needs the shared scope because opening the drawer is a suspending
                // call.
                AdminDashboardScreen(navController, onOpenDrawer = { scope.launch { drawerState.open() } })
            }
            composable(Screen.Orders.route) {
                OrderManagementScreen()
            }
            composable(Screen.Products.route) {
                ProductManagementScreen(navController)
            }
            composable(Screen.Settings.route) {
                SettingsScreen(onLogout = onLogout)
            }
            composable(Screen.VendorApplications.route) {
                VendorApplicationsScreen()
            }
            composable(Screen.WebConsole.route) {
                WebConsoleScreen()
            }
            composable(Screen.LiveVisitors.route) {
                LiveVisitorsScreen()
            }
            composable(Screen.Accounting.route) {
                AccountingScreen()
            }
            composable(Screen.LiveBroadcast.route) {
                LivestreamBroadcastScreen()
            }
            composable(Screen.LiveMonitor.route) {
                LivestreamMonitorScreen()
            }
            // The same view model instance goes to the inbox and to the overlay below, so both
            // work on one shared state.
            composable(Screen.SupportInbox.route) {
                SupportInboxScreen(navController, supportInboxViewModel)
            }
            // The image and barcode studios share one placeholder built from their own Screen
            // entries.
            composable(Screen.ImageStudio.route) {
                StudioDestination(Screen.ImageStudio)
            }
            composable(Screen.BarcodeStudio.route) {
                StudioDestination(Screen.BarcodeStudio)
            }
            composable(Screen.SupportRooms.route) {
                SupportRoomsScreen(navController)
            }
            composable(Screen.ShippingHub.route) {
                DeliveryManagementScreen()
            }
            composable(Screen.PhotosphereScanner.route) {
                PhotosphereScannerScreen()
            }
            composable(Screen.StaffDirectory.route) {
                StaffDirectoryScreen(navController)
            }
        }
        // It is emitted after the NavHost inside the drawer's content, so it draws above whichever
        // route is current.
        SupportCallOverlay(supportInboxViewModel)
    }
}
