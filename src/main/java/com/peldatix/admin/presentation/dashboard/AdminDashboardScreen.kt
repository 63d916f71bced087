@file:OptIn(ExperimentalMaterial3Api::class)

package com.peldatix.admin.presentation.dashboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import java.text.DecimalFormat

import com.peldatix.admin.presentation.navigation.Screen
import com.peldatix.admin.presentation.navigation.hasRoute
import com.peldatix.admin.presentation.theme.PeldatixBorder
import com.peldatix.admin.presentation.theme.PeldatixDanger
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixOffWhite
import com.peldatix.admin.presentation.theme.PeldatixSlate
import com.peldatix.admin.presentation.theme.PeldatixSuccess
import com.peldatix.admin.presentation.theme.PeldatixWhite

/**
 * Figures and service states come from [AdminDashboardViewModel]; the tiles open the sections
 * through the NavigateTo* click handlers. A tile whose route the graph lacks is left out.
 */
@Composable
fun AdminDashboardScreen(
    navController: NavHostController,
    viewModel: AdminDashboardViewModel = hiltViewModel(),
    onOpenDrawer: () -> Unit = {}
) {
    val uiState by viewModel.uiState.collectAsState()

    // Four groups of tiles; the support inbox has a tile in three of them.
    val tileGroups = listOf(
        listOf(
            Screen.Orders to NavigateToOrders(navController),
            Screen.Products to NavigateToProducts(navController),
            Screen.ShippingHub to NavigateToShippingHub(navController),
            Screen.SupportInbox to NavigateToSupportInbox(navController),
        ),
        listOf(
            Screen.LiveBroadcast to NavigateToLiveBroadcast(navController),
            Screen.LiveMonitor to NavigateToLiveMonitor(navController),
            Screen.VendorApplications to NavigateToVendorApplications(navController),
            Screen.Accounting to NavigateToAccounting(navController),
        ),
        listOf(
            Screen.WebConsole to NavigateToWebConsole(navController),
            Screen.PhotosphereScanner to NavigateToPhotosphereScanner(navController),
            Screen.SupportInbox to NavigateToSupportInboxFromTools(navController),
        ),
        listOf(
            Screen.ImageStudio to NavigateToImageStudio(navController),
            Screen.BarcodeStudio to NavigateToBarcodeStudio(navController),
            Screen.SupportInbox to NavigateToSupportInboxFromStudios(navController),
        ),
    ).map { group -> group.filter { (screen, _) -> navController.hasRoute(screen.route) } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(Screen.Dashboard.title, color = PeldatixDarkCharcoal, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = onOpenDrawer) { Icon(Icons.Default.Menu, contentDescription = "Menu") }
                },
                actions = { AdminDashboardTopAppBarActions(navController, viewModel) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        containerColor = PeldatixOffWhite
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (uiState.isLoading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = PeldatixGold)
            }
            uiState.error?.let { message ->
                Text(
                    message,
                    color = PeldatixDanger,
                    fontSize = 12.sp,
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(PeldatixDanger.copy(alpha = 0.08f)).padding(12.dp)
                )
            }

            FigureCard("Total revenue", "${DecimalFormat("#,##0.00").format(uiState.totalRevenue)} ر.س", Modifier.fillMaxWidth())
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                FigureCard("Total orders", uiState.totalOrdersCount.toString(), Modifier.weight(1f))
                FigureCard("Pending orders", uiState.pendingOrdersCount.toString(), Modifier.weight(1f))
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                FigureCard("Open tickets", uiState.activeSupportTickets.toString(), Modifier.weight(1f))
                FigureCard("Live streams", uiState.activeStreamsCount.toString(), Modifier.weight(1f))
            }

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = PeldatixWhite),
                border = BorderStroke(1.dp, PeldatixBorder)
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("SERVICE STATUS", color = PeldatixSlate, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                    ServiceStatusRow("Gateway", uiState.gatewayStatus)
                    ServiceStatusRow("User service", uiState.userServiceStatus)
                    ServiceStatusRow("Order service", uiState.orderServiceStatus)
                    ServiceStatusRow("Product service", uiState.productServiceStatus)
                }
            }

            tileGroups.filter { it.isNotEmpty() }.forEach { group ->
                group.chunked(2).forEach { row ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        row.forEach { (screen, onClick) ->
                            SectionTile(screen, onClick, Modifier.weight(1f))
                        }
                        if (row.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
                Spacer(Modifier.size(4.dp))
            }
        }
    }
}

@Composable
internal fun FigureCard(label: String, value: String, modifier: Modifier) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = PeldatixWhite),
        border = BorderStroke(1.dp, PeldatixBorder)
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(label, color = PeldatixSlate, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Text(value, color = PeldatixDarkCharcoal, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

@Composable
private fun ServiceStatusRow(label: String, status: String) {
    val statusColor = if (status == "UP") PeldatixSuccess else PeldatixDanger
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(statusColor))
        Text(label, color = PeldatixDarkCharcoal, fontSize = 13.sp, modifier = Modifier.padding(start = 8.dp).weight(1f))
        Text(status, color = statusColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun SectionTile(screen: Screen, onClick: () -> Unit, modifier: Modifier) {
    Card(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = PeldatixWhite),
        border = BorderStroke(1.dp, PeldatixBorder)
    ) {
        Column(Modifier.padding(16.dp)) {
            Box(
                modifier = Modifier.size(36.dp).clip(CircleShape).background(PeldatixGold.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(screen.icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = PeldatixGold)
            }
            Text(
                screen.title,
                color = PeldatixDarkCharcoal,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 10.dp)
            )
        }
    }
}
