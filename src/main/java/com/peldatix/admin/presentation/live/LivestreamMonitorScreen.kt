/*
 * Builds the moderator's monitor screen in Compose entirely from the view model's uiState, with no
 * local state. Whether selectedRoom is null picks the page. When it is null, the room list is
 * shown and tapping a card calls selectRoom. When a room is selected, its panel is shown and the
 * back arrow calls clearSelection to return. The panel reads stats, catalogProducts and mutedUsers
 * from the same state, and its pin and mute actions call the view model, whose new state redraws
 * the screen. Loading, error and an active-stream banner sit above whichever page is shown.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.peldatix.admin.presentation.live

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.peldatix.admin.data.remote.ProductResponse
import com.peldatix.admin.domain.model.LivestreamRoom
import com.peldatix.admin.presentation.navigation.Screen
import com.peldatix.admin.presentation.theme.PeldatixBorder
import com.peldatix.admin.presentation.theme.PeldatixDanger
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixOffWhite
import com.peldatix.admin.presentation.theme.PeldatixSlate
import com.peldatix.admin.presentation.theme.PeldatixSuccess
import com.peldatix.admin.presentation.theme.PeldatixWhite

/**
 * The live rooms, kept current by the live events; a selected room shows its insights, its
 * comments (mute an author) and the catalogue (pin a product).
 */
@Composable
fun LivestreamMonitorScreen(viewModel: LivestreamMonitorViewModel = hiltViewModel()) {
    // Delegated with by, so each read below sees the latest emitted state.
    val uiState by viewModel.uiState.collectAsState()
    val room = uiState.selectedRoom
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(Screen.LiveMonitor.title, color = PeldatixDarkCharcoal, fontSize = 16.sp, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    if (room != null) {
                        // The back arrow appears only while a room is selected.
                        IconButton(onClick = { viewModel.clearSelection() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                    }
                },
                actions = {
                    IconButton(onClick = { viewModel.loadRooms() }) { Icon(Icons.Default.Refresh, "Refresh") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = PeldatixWhite)
            )
        },
        containerColor = PeldatixOffWhite
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The bar shows during loading without hiding anything, so the current list or panel
            // stays in place beneath it.
            if (uiState.isLoading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = PeldatixGold)
            }
            uiState.error?.let { Text(it, color = PeldatixDanger, fontSize = 12.sp) }
            // The banner needs both a non-null activeStreamRoom and isStreaming set to true. Its
            // button calls endStream.
            uiState.activeStreamRoom?.takeIf { uiState.isStreaming }?.let { active ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("● ${active.title}", color = PeldatixDanger, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    TextButton(onClick = { viewModel.endStream() }) { Text("End stream", color = PeldatixDanger) }
                }
            }
            if (room == null) {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Rooms are keyed by id, so ids must be unique in the list. Each card's click
                    // selects its own room.
                    items(uiState.rooms, key = { it.id }) { RoomCard(it) { viewModel.selectRoom(it) } }
                }
            } else {
                RoomPanel(room, uiState, viewModel)
            }
        }
    }
}

@Composable
private fun RoomCard(room: LivestreamRoom, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = PeldatixWhite),
        border = BorderStroke(1.dp, PeldatixBorder)
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The cover: a plain placeholder.
            Box(Modifier.size(64.dp).background(PeldatixDarkCharcoal, RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
                Icon(Icons.Default.Videocam, contentDescription = null, tint = PeldatixGold)
            }
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                Text(room.title, color = PeldatixDarkCharcoal, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // Only a status of exactly LIVE gets the success colour. Any other value,
                // including a different letter case, shows in slate.
                Text("${room.status} • ${room.type}", color = if (room.status == "LIVE") PeldatixSuccess else PeldatixSlate, fontSize = 11.sp)
                Text("👁 ${room.viewCount}", color = PeldatixSlate, fontSize = 11.sp)
            }
        }
    }
}

@Composable
private fun ColumnScope.RoomPanel(room: LivestreamRoom, uiState: LivestreamMonitorUiState, viewModel: LivestreamMonitorViewModel) {
    Text(room.title, color = PeldatixDarkCharcoal, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    val stats = uiState.stats
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        StatCard("Viewers", stats.viewersCount.toString())
        StatCard("Likes", stats.likesCount.toString())
        StatCard("Sales", stats.salesCount.toString())
        // Revenue is formatted to two decimals in the default locale, so 12.5 shows as 12.50, with
        // the decimal separator following the device locale.
        StatCard("Revenue", "%.2f".format(stats.totalRevenue))
    }
    val products: List<ProductResponse> = uiState.catalogProducts
    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // The row is built by index from catalogProducts, with ItemKeyAt taking keys from each
        // product's id. Each item gets the whole list, the state and a pin callback.
        items(
            count = products.size,
            key = ItemKeyAt({ it.id }, products),
            contentType = ItemContentTypeAt(NullContentType, products)
        ) { index ->
            ModeratorProductItem(products, uiState, { viewModel.pinProduct(it) }, index)
        }
    }
    // The muted count is read straight from mutedUsers, not derived from the comments.
    Text("Comments • ${uiState.mutedUsers.size} muted", color = PeldatixSlate, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    LazyColumn(Modifier.weight(1f), content = ModeratorCommentList(uiState) { viewModel.muteUser(it) })
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.StatCard(label: String, value: String) {
    // Called from a Row scope, so weight(1f) gives the four stat cards equal widths.
    Card(
        modifier = Modifier.weight(1f),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = PeldatixWhite),
        border = BorderStroke(1.dp, PeldatixBorder)
    ) {
        Column(Modifier.padding(8.dp)) {
            Text(label, color = PeldatixSlate, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            Text(value, color = PeldatixDarkCharcoal, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}
