/*
 * Drives the host side of a live broadcast in Compose: before going live it shows a set-up form,
 * and once the view model's state reports streaming it swaps to a full-screen studio layered over
 * the camera. Data flows one way. The view model's uiState is read on each recomposition, and the
 * studio's buttons, slider and taps call back into the view model. Screen-local state (form
 * fields, permission flags, floating emojis) lives in remembered MutableStates owned by the top
 * composable and passed down. Permissions are requested through a launcher whose callback starts
 * the broadcast. The studio stacks its layers in a Box, where later children draw on top and
 * receive taps first.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.peldatix.admin.presentation.live

import android.Manifest
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import com.peldatix.admin.presentation.navigation.Screen
import com.peldatix.admin.presentation.theme.PeldatixDanger
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import kotlin.random.Random
import org.webrtc.SurfaceViewRenderer

/**
 * Dark backdrop shared by the set-up scaffold and its top bar.
 */
private val StudioBackground = Color(0xFF0F0F14)
/**
 * Pool for spawnReaction. Each spawn picks one emoji and, independently, one of the four colours
 * below, so any emoji can appear in any colour.
 */
private val REACTION_EMOJIS = listOf("❤️", "🔥", "👏", "😍", "💎")
private val REACTION_COLORS = listOf(PeldatixGold, Color(0xFFF472B6), PeldatixDanger, Color.White)

/**
 * The host's studio: the set-up list until the broadcast is live, then the camera view with its
 * filter, comments, pinned product, reactions and controls.
 */
@Composable
fun LivestreamBroadcastScreen(viewModel: LivestreamBroadcastViewModel = hiltViewModel()) {
    // Kept as a State holder rather than unwrapped, because LiveStudio and the set-up content take
    // the holder itself.
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Form and permission state is remembered above the streaming branch, so it stays in
    // composition while the studio is shown and the form keeps the host's entries when the
    // broadcast ends.
    val streamTitle = remember { mutableStateOf("") }
    val streamDescription = remember { mutableStateOf("") }
    // Stream type starts as MEETING, is passed to the set-up content and is sent unchanged to
    // startBroadcast.
    val streamType = remember { mutableStateOf("MEETING") }
    val isGlobal = remember { mutableStateOf(true) }
    // The audience starts global with every country from LIVE_AUDIENCE_COUNTRIES preselected. The
    // country set is sent only when isGlobal is false; otherwise startBroadcast gets null.
    val selectedCountries = remember { mutableStateOf(LIVE_AUDIENCE_COUNTRIES.toSet()) }
    val hasCameraPermission = remember { mutableStateOf(false) }
    val hasAudioPermission = remember { mutableStateOf(false) }
    // Emojis currently rising on screen, held here so that spawnReaction and the studio's removal
    // step edit the same list.
    val floatingReactions = remember { mutableStateOf(emptyList<FloatingReaction>()) }
    // Runs only when the permission dialog returns. The direct path, when both permissions are
    // already granted, is in startLiveBroadcast, and both paths call startBroadcast with the same
    // arguments.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        hasCameraPermission.value = granted[Manifest.permission.CAMERA] == true
        hasAudioPermission.value = granted[Manifest.permission.RECORD_AUDIO] == true
        // Both permissions must be granted. With only one, nothing starts and a long toast is
        // shown instead.
        if (hasCameraPermission.value && hasAudioPermission.value) {
            viewModel.startBroadcast(
                streamTitle.value, streamDescription.value, streamType.value,
                if (isGlobal.value) null else selectedCountries.value.toList()
            )
        } else {
            Toast.makeText(context, "يلزم السماح بالكاميرا والميكروفون لبدء البث", Toast.LENGTH_LONG).show()
        }
    }

    // Once the view model reports streaming, the studio replaces the whole scaffold and the
    // function returns before building the form.
    if (uiState.value.isStreaming) {
        LiveStudio(uiState, viewModel, floatingReactions)
        return
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(Screen.LiveBroadcast.title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = StudioBackground)
            )
        },
        containerColor = StudioBackground
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            content = LivestreamBroadcastLazyContent(
                streamTitle, streamDescription, uiState, viewModel, isGlobal, selectedCountries,
                permissionLauncher, context, streamType, hasCameraPermission, hasAudioPermission
            )
        )
    }
}

/** Adds a like and sends one emoji floating up from a random point along the bottom. */
internal fun spawnReaction(viewModel: LivestreamBroadcastViewModel, floatingReactions: MutableState<List<FloatingReaction>>) {
    // The like goes to the view model. The emoji itself lives only in the local list until
    // LiveStudio's animation removes it.
    viewModel.triggerReaction()
    // startXFraction falls between 0.1 and 0.9 of the width, which keeps emojis off the edges; a
    // random 0.5 gives 0.1 + 0.4 = 0.5, the centre. The nanoTime id becomes the composition key in
    // LiveStudio.
    floatingReactions.value = floatingReactions.value + FloatingReaction(
        id = System.nanoTime(),
        emoji = REACTION_EMOJIS.random(),
        startXFraction = 0.1f + Random.nextFloat() * 0.8f,
        color = REACTION_COLORS.random()
    )
}

@Composable
private fun LiveStudio(
    uiState: State<LivestreamBroadcastUiState>,
    viewModel: LivestreamBroadcastViewModel,
    floatingReactions: MutableState<List<FloatingReaction>>
) {
    // Read once per recomposition. Filter and intensity also feed the drawer's percent label and
    // slider below.
    val state = uiState.value
    val filter = state.selectedFilter
    val intensity = state.filterIntensity
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The camera view leaves composition when the camera is inactive or video is muted. On
        // return, AndroidView's factory builds a new renderer and hands it to initLocalSurfaceView
        // again.
        if (state.isCameraActive && !state.isVideoMuted) {
            AndroidView(
                factory = { ctx -> SurfaceViewRenderer(ctx).also { viewModel.webRtcManager.initLocalSurfaceView(it) } },
                modifier = Modifier.fillMaxSize()
            )
        } else {
            Text("📷 الكاميرا متوقفة", color = Color.Gray, modifier = Modifier.align(Alignment.Center))
        }
        // The beauty filter: tint, warmth, brightness and vignette, each scaled by the intensity.
        Canvas(Modifier.fillMaxSize()) {
            // Each layer's alpha is its filter value times intensity: an overlayAlpha of 0.3 at
            // intensity 0.5 tints at 0.15.
            drawRect(Color(filter.primaryColor).copy(alpha = filter.overlayAlpha * intensity))
            // The sign of warmthFactor picks the colour and its size sets the strength: -0.5 at
            // intensity 0.8 gives a blue layer at 0.5 × 0.3 × 0.8 = 0.12.
            val warmth = if (filter.warmthFactor >= 0) Color(0xFFFF9800) else Color(0xFF60A5FA)
            drawRect(warmth.copy(alpha = (kotlin.math.abs(filter.warmthFactor) * 0.3f * intensity).coerceIn(0f, 1f)))
            // Only brightening is drawn. A brightnessFactor of 1.2 at full intensity gives white
            // at 0.06, while any factor below 1 goes negative and is clamped to 0, drawing
            // nothing.
            drawRect(Color.White.copy(alpha = ((filter.brightnessFactor - 1f) * 0.3f * intensity).coerceIn(0f, 1f)))
            // With no centre or radius given, the gradient runs from clear at the centre to the
            // vignette alpha at the largest radius that fits, and the corners beyond it keep the
            // edge colour.
            drawRect(Brush.radialGradient(listOf(Color.Transparent, Color.Black.copy(alpha = filter.vignetteAlpha * intensity))))
        }
        // This canvas sits above the filter, takes taps through SpawnReactionOnTap and draws
        // StudioGridLines. Layers added after it sit above it and take taps first where they have
        // handlers.
        Canvas(
            Modifier.fillMaxSize().pointerInput(Unit) { detectTapGestures(onTap = SpawnReactionOnTap(viewModel, floatingReactions)) },
            onDraw = StudioGridLines
        )
        // BoxWithConstraints supplies maxWidth and maxHeight, so each emoji's start point and
        // travel scale with the studio size.
        BoxWithConstraints(Modifier.fillMaxSize()) {
            floatingReactions.value.forEach { reaction ->
                key(reaction.id) {
                    // key(reaction.id) ties this Animatable and its effect to one reaction, so
                    // removing another reaction from the list neither restarts nor hands over this
                    // animation.
                    val rise = remember { Animatable(0f) }
                    // Starts once per reaction: it rises over 1800 ms, then removes itself by
                    // equality from the shared list, so the list holds only emojis still in
                    // flight.
                    LaunchedEffect(Unit) {
                        rise.animateTo(1f, tween(1800))
                        floatingReactions.value = floatingReactions.value - reaction
                    }
                    // At rise 0.5 in an 800 dp tall studio, the emoji sits 240 dp above the bottom
                    // (800 × 0.6 × 0.5) at half opacity. It ends at 60% of the height, fully
                    // transparent.
                    Text(
                        reaction.emoji,
                        color = reaction.color,
                        fontSize = 28.sp,
                        modifier = Modifier.align(Alignment.BottomStart)
                            .offset(x = maxWidth * reaction.startXFraction, y = -(maxHeight * 0.6f * rise.value))
                            .graphicsLayer { alpha = 1f - rise.value }
                    )
                }
            }
        }

        // An error, when present, takes precedence over the status message and is drawn in the
        // danger colour. Tapping the bubble calls clearMessages.
        Column(Modifier.fillMaxWidth().align(Alignment.TopCenter).padding(12.dp)) {
            StudioTopBar(state, viewModel)
            (state.error ?: state.statusMessage)?.let { message ->
                Text(
                    message,
                    color = if (state.error != null) PeldatixDanger else Color.White,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 8.dp).background(Color.Black.copy(0.6f), RoundedCornerShape(8.dp))
                        .clickable { viewModel.clearMessages() }.padding(horizontal = 10.dp, vertical = 6.dp)
                )
            }
        }
        // Controls sit on the right edge, centred vertically, above the tap canvas, so taps on
        // their buttons go to the buttons.
        StudioControls(state, viewModel, Modifier.align(Alignment.CenterEnd).padding(end = 8.dp))
        StudioBottom(state, viewModel, Modifier.align(Alignment.BottomStart))

        // Both panels are drawn last, on top of everything else. If both are open, the catalogue
        // draws over the filter drawer at the same bottom position.
        if (state.isFilterDrawerOpen) {
            StudioPanel("✨ فلاتر التجميل", { viewModel.toggleFilterDrawer(false) }, Modifier.align(Alignment.BottomCenter)) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), content = BeautyFilterRow(uiState, viewModel))
                Text("شدة الفلتر ${(intensity * 100).toInt()}%", color = Color.Gray, fontSize = 11.sp, modifier = Modifier.padding(top = 8.dp))
                // The slider stops at 0.1, so the filter can be weakened but not switched off from
                // here; the label shows 0.1 as 10%.
                Slider(
                    value = intensity,
                    onValueChange = { viewModel.setFilterIntensity(it) },
                    valueRange = 0.1f..1f,
                    colors = SliderDefaults.colors(thumbColor = PeldatixGold, activeTrackColor = PeldatixGold)
                )
            }
        }
        if (state.isCatalogOpen) {
            StudioPanel("🛍️ كتالوج المنتجات", { viewModel.toggleCatalog(false) }, Modifier.align(Alignment.BottomCenter)) {
                LazyColumn(Modifier.heightIn(max = 280.dp)) {
                    // Product ids key the rows, so they must be distinct within catalogProducts,
                    // because LazyColumn throws on a repeated key.
                    items(state.catalogProducts, key = { it.id }) { product ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(product.name, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                Text("$${product.price} • المخزون ${product.quantity}", color = Color.Gray, fontSize = 11.sp)
                            }
                            // PinProductAction builds the click handler from the view model and
                            // this row's product.
                            Button(
                                onClick = PinProductAction(viewModel, product),
                                colors = ButtonDefaults.buttonColors(containerColor = PeldatixGold, contentColor = PeldatixDarkCharcoal)
                            ) { Text("تثبيت", fontSize = 12.sp) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun StudioTopBar(state: LivestreamBroadcastUiState, viewModel: LivestreamBroadcastViewModel) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            "LIVE", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.background(PeldatixDanger, RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 3.dp)
        )
        // Elapsed seconds are shown as minutes:seconds, so 125 gives 02:05. Past 99 minutes the
        // minutes widen, so 6000 shows as 100:00.
        val seconds = state.streamDurationSeconds
        Text("%02d:%02d".format(seconds / 60, seconds % 60), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text("👁 ${state.stats.viewersCount}", color = Color.White, fontSize = 12.sp)
        Text("❤ ${state.stats.likesCount}", color = Color.White, fontSize = 12.sp)
        // The empty weighted box pushes the close button to the far end of the row.
        Box(Modifier.weight(1f))
        // Ending goes through the view model. The screen leaves the studio once its state no
        // longer reports streaming.
        IconButton(onClick = { viewModel.endBroadcast() }) {
            Icon(Icons.Default.Close, "End broadcast", tint = Color.White, modifier = Modifier.background(PeldatixDanger, RoundedCornerShape(50)))
        }
    }
    // A line under the row shows the room title (blank with no active room), the sales count over
    // revenue, and the reaction counter from state.
    Text(
        "${state.activeRoom?.title.orEmpty()}  •  🛍 ${state.stats.salesCount} / $${state.stats.totalRevenue}  •  🔥 ${state.floatingReactionsCount}",
        color = PeldatixGold, fontSize = 11.sp
    )
}

@Composable
private fun StudioControls(state: LivestreamBroadcastUiState, viewModel: LivestreamBroadcastViewModel, modifier: Modifier) {
    // Mic and camera icons show the muted state both by glyph and by the danger tint, read from
    // state rather than tracked locally.
    Column(modifier.background(Color.Black.copy(0.4f), RoundedCornerShape(24.dp))) {
        IconButton(onClick = { viewModel.toggleMic() }) {
            Icon(if (state.isMicMuted) Icons.Default.MicOff else Icons.Default.Mic, "Microphone", tint = if (state.isMicMuted) PeldatixDanger else Color.White)
        }
        IconButton(onClick = { viewModel.toggleVideo() }) {
            Icon(if (state.isVideoMuted) Icons.Default.VideocamOff else Icons.Default.Videocam, "Camera", tint = if (state.isVideoMuted) PeldatixDanger else Color.White)
        }
        IconButton(onClick = { viewModel.switchCamera() }) { Icon(Icons.Default.Cameraswitch, "Switch camera", tint = Color.White) }
        // Called with no argument, unlike the panel's close button, which passes false.
        IconButton(onClick = { viewModel.toggleFilterDrawer() }) { Icon(Icons.Default.AutoAwesome, "Beauty filters", tint = PeldatixGold) }
        IconButton(onClick = { viewModel.toggleCatalog() }) { Icon(Icons.Default.ShoppingBag, "Products", tint = PeldatixGold) }
    }
}

@Composable
private fun StudioBottom(state: LivestreamBroadcastUiState, viewModel: LivestreamBroadcastViewModel, modifier: Modifier) {
    // The draft is local to this composable and is cleared right after each send.
    var hostComment by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    val comments = state.comments
    // Keyed on the count, so each new comment jumps the list to its last item. The empty check
    // avoids scrolling to index -1.
    LaunchedEffect(comments.size) { if (comments.isNotEmpty()) listState.scrollToItem(comments.size - 1) }
    Column(modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        state.livePurchasesBanner?.let { Text(it, color = PeldatixGold, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
        // Builds the row renderer over the current comments on each recomposition. Each row's mute
        // action passes its argument to muteUser.
        val commentItem = LiveCommentItem(comments) { viewModel.muteUser(it) }
        LazyColumn(Modifier.fillMaxWidth(0.8f).heightIn(max = 150.dp), listState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Items are addressed by index, and each index's key and content type are computed
            // from the same comments list.
            items(comments.size, key = CommentKeyFunction(LiveCommentKey, comments), contentType = CommentContentTypeFunction(NullContentType, comments)) { index ->
                with(commentItem) { invoke(index) }
            }
        }
        // The pinned card appears only while state holds a pinned product, and its close button
        // calls unpinProduct.
        state.pinnedProduct?.let { pinned ->
            Row(
                Modifier.fillMaxWidth(0.8f).background(Color.White, RoundedCornerShape(12.dp)).padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text("📌 ${pinned.name}", color = PeldatixDarkCharcoal, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    // A null sku prints as empty between the bullets.
                    Text("$${pinned.price} • ${pinned.sku.orEmpty()} • المخزون ${pinned.stockQuantity}", color = Color.Gray, fontSize = 10.sp)
                    Text("خصم ${state.liveDiscountPercent}% • ⏱ ${state.liveFlashSaleTimer}", color = PeldatixDanger, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
                IconButton(onClick = { viewModel.unpinProduct() }) { Icon(Icons.Default.Close, "Unpin", tint = Color.Gray) }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = hostComment,
                onValueChange = { hostComment = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("اكتب تعليقاً للمشاهدين", fontSize = 12.sp) },
                singleLine = true,
                shape = RoundedCornerShape(20.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                    focusedBorderColor = PeldatixGold, unfocusedBorderColor = Color.DarkGray,
                    unfocusedContainerColor = Color.Black.copy(0.4f), focusedContainerColor = Color.Black.copy(0.4f)
                )
            )
            // Sends whatever is typed, then clears the field. The text is passed as is, with no
            // trimming here.
            IconButton(onClick = { viewModel.sendHostComment(hostComment); hostComment = "" }) {
                Icon(Icons.Default.Send, "Send", tint = PeldatixGold)
            }
        }
    }
}

@Composable
private fun StudioPanel(title: String, onClose: () -> Unit, modifier: Modifier, content: @Composable () -> Unit) {
    // The empty tap handler absorbs taps on the panel's own background, so they stay in the panel
    // instead of reaching the reaction canvas beneath.
    Column(
        modifier.fillMaxWidth().background(Color(0xF0121218), RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .pointerInput(Unit) { detectTapGestures { } }.padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            IconButton(onClick = onClose) { Icon(Icons.Default.Close, "Close", tint = Color.White) }
        }
        // Content goes below the title row and the panel sizes to it, which is why the catalogue
        // caps its list at 280 dp.
        content()
    }
}
