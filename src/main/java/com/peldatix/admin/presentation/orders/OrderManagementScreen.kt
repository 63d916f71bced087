/*
 * Shows the orders that OrderManagementViewModel has loaded and lets staff change their status.
 * The screen collects the state, narrows the loaded orders by the search text on every
 * recomposition, and renders each one as an expandable card. Refresh, search text, status filter
 * and status updates all go back into the view model. Errors and success messages come back
 * through the state, are shown once in a snackbar and are then cleared. Each OrderCard keeps its
 * own expanded and menu flags. The file-wide opt-in covers experimental Material 3 APIs such as
 * TopAppBar.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.peldatix.admin.presentation.orders

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel

import com.peldatix.admin.data.remote.OrderResponse
import com.peldatix.admin.presentation.navigation.Screen
import com.peldatix.admin.presentation.theme.PeldatixBorder
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixOffWhite
import com.peldatix.admin.presentation.theme.PeldatixSlate
import com.peldatix.admin.presentation.theme.PeldatixWhite

/** The status filter chips: no filter, then the codes that [StatusMenuContent] offers. */
private val statusFilters = listOf("ALL", "PENDING", "PROCESSING", "SHIPPED", "DELIVERED", "CANCELLED")

/**
 * The first page of orders, filtered on the server by status and on the screen by the search
 * query (order number, customer, email or id). Each card opens its items and a status menu.
 */
@Composable
fun OrderManagementScreen(viewModel: OrderManagementViewModel = hiltViewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect is keyed on both fields, so it runs when either one changes. showSnackbar
    // suspends until the snackbar closes, so clearMessages runs only afterwards. A new message
    // arriving meanwhile restarts the effect, which cancels the running snackbar and shows the new
    // one.
    LaunchedEffect(uiState.error, uiState.successMessage) {
        val message = uiState.error ?: uiState.successMessage ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        viewModel.clearMessages()
    }

    // Searching filters only the orders already loaded. Trimming means stray spaces cannot block a
    // match, and a blank query shows everything. For example, " 42 " matches an order with id 42
    // and also id 1420 or a number containing 42, because the match is a substring match that
    // ignores case.
    val query = uiState.searchQuery.trim()
    // listOfNotNull drops a missing number, name or email, while the id is always searched.
    val shownOrders = uiState.orders.filter { order ->
        query.isEmpty() || listOfNotNull(order.orderNumber, order.customerName, order.customerEmail, order.id.toString())
            .any { it.contains(query, ignoreCase = true) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(Screen.Orders.title, color = PeldatixDarkCharcoal, fontSize = 16.sp, fontWeight = FontWeight.Bold) },
                actions = {
                    IconButton(onClick = { viewModel.loadOrders() }) { Icon(Icons.Default.Refresh, contentDescription = "Refresh") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = PeldatixOffWhite
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            if (uiState.isLoading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = PeldatixGold)
            }
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = viewModel::setSearchQuery,
                placeholder = { Text("Order number, customer, email or id") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            )
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The ALL chip passes its own label to setStatusFilter like any other chip, and
                // each chip counts as selected only when selectedStatus equals that exact string.
                statusFilters.forEach { status ->
                    FilterChip(
                        selected = uiState.selectedStatus == status,
                        onClick = { viewModel.setStatusFilter(status) },
                        label = { Text(status, fontSize = 12.sp) },
                        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = PeldatixGold.copy(alpha = 0.2f))
                    )
                }
            }
            // The count comes from the state, not from shownOrders, so it does not change while
            // the search narrows the list.
            Text(
                "Total orders: ${uiState.totalOrders}",
                color = PeldatixSlate,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
            )
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The order id key keeps each card's remembered flags with its order when the list
                // filters or reorders. The ids must be unique, because LazyColumn rejects
                // duplicate keys.
                items(shownOrders, key = { it.id }) { order ->
                    OrderCard(order, onUpdateStatus = { status -> viewModel.updateOrderStatus(order.id, status) })
                }
            }
        }
    }
}

@Composable
private fun OrderCard(order: OrderResponse, onUpdateStatus: (String) -> Unit) {
    // Plain remember means these flags live only while the item is composed, so a card scrolled
    // far away and back can return collapsed.
    val expanded = remember { mutableStateOf(false) }
    val showStatusMenu = remember { mutableStateOf(false) }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = PeldatixWhite),
        border = BorderStroke(1.dp, PeldatixBorder)
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    // An order with no number shows its id instead, for example "#42".
                    Text(order.orderNumber ?: "#${order.id}", color = PeldatixDarkCharcoal, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    order.customerName?.let { Text(it, color = PeldatixDarkCharcoal, fontSize = 13.sp) }
                    order.customerEmail?.let { Text(it, color = PeldatixSlate, fontSize = 12.sp) }
                    // Only the first ten characters are shown. For a date-first timestamp such as
                    // ISO 8601 that is the year-month-day part, and a shorter string is shown
                    // whole.
                    order.createdAt?.let { Text(it.take(10), color = PeldatixSlate, fontSize = 11.sp) }
                }
                Column(horizontalAlignment = Alignment.End) {
                    // The first $ is a literal dollar sign and the second opens the template, so
                    // 12.5 shows as "$12.50". The format uses the default locale, so the decimal
                    // mark can differ between devices.
                    Text(
                        "$${"%.2f".format(order.totalAmount)}",
                        color = PeldatixGold,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The Box anchors the menu to the chip, so the menu opens at the chip rather
                    // than at the card's corner.
                    Box {
                        AssistChip(
                            onClick = { showStatusMenu.value = true },
                            label = { Text(order.status, fontSize = 11.sp) },
                            trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
                        )
                        DropdownMenu(expanded = showStatusMenu.value, onDismissRequest = { showStatusMenu.value = false }) {
                            // StatusMenuContent receives both the update callback and the open
                            // flag, so closing the menu after a choice is left to it.
                            StatusMenuContent(onUpdateStatus, showStatusMenu)
                        }
                    }
                }
            }
            // The button and the section below share one expanded flag, so the label and the
            // visible items cannot get out of step.
            TextButton(onClick = ExpandToggleAction(expanded)) {
                ItemsToggleContent(order, expanded)
            }
            // The items are composed only while the card is expanded, and they animate in and out
            // as the flag flips.
            AnimatedVisibility(visible = expanded.value) {
                OrderItemsContent(order)
            }
        }
    }
}
