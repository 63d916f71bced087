/*
 * Renders the support inbox from one SupportInboxViewModel: uiState.selectedSession decides
 * between the session list and the chat, and taps call view model methods, except the back arrow
 * with no session open, which pops the navigation stack. In the chat, each message body is matched
 * against mediaTag so that image, audio, sticker and product bodies get their own bubble content,
 * while other bodies show as plain text. The input bar keeps its own draft, sticker toggle and
 * MediaRecorder state; picked images and finished voice notes are first written to files in the
 * cache directory and then passed to the view model for upload and sending. MediaPlayer and
 * MediaRecorder instances are released when their composables leave the composition.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.peldatix.admin.presentation.support

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.peldatix.admin.domain.model.ChatMessage
import com.peldatix.admin.domain.model.ChatSession
import com.peldatix.admin.presentation.navigation.Screen
import com.peldatix.admin.presentation.theme.PeldatixBorder
import com.peldatix.admin.presentation.theme.PeldatixDanger
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixInfo
import com.peldatix.admin.presentation.theme.PeldatixOffWhite
import com.peldatix.admin.presentation.theme.PeldatixSlate
import com.peldatix.admin.presentation.theme.PeldatixTextMuted
import com.peldatix.admin.presentation.theme.PeldatixWarning
import com.peldatix.admin.presentation.theme.PeldatixWhite
import java.io.File

/** Sticker codes the input bar offers; a `[STICKER:code]` bubble shows its code large. */
private val stickerCodes = listOf("👍", "❤️", "🙏", "😊", "🎉", "👋")

/** `[TAG:value]` message bodies: images, audio and voice notes, stickers and product enquiries. */
private val mediaTag = Regex("""^\[(IMAGE|AUDIO|VOICE|STICKER|PRODUCT):(.*)]$""", RegexOption.DOT_MATCHES_ALL)

/**
 * The support inbox on the activity's [SupportInboxViewModel]: the session list, or the chat of
 * the selected session with its input bar. Calls show in the scaffold's call overlay.
 */
@Composable
fun SupportInboxScreen(navController: NavHostController, viewModel: SupportInboxViewModel) {
    // Reading selectedSession once per recomposition means the top bar, back handling and body all
    // decide on the same value.
    val uiState by viewModel.uiState.collectAsState()
    val selected = uiState.selectedSession

    // System back and the top bar arrow share one rule: with a session open, both clear the
    // selection; with none, the arrow pops the navigation stack and system back keeps its default
    // behaviour, because this handler is disabled.
    BackHandler(enabled = selected != null) { viewModel.clearSelection() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // With no session open, the title falls back to the inbox screen's own
                        // title.
                        Text(
                            selected?.displayCustomerName ?: Screen.SupportInbox.title,
                            color = PeldatixDarkCharcoal, fontSize = 16.sp, fontWeight = FontWeight.Bold
                        )
                        if (selected != null) {
                            // While the customer is typing, the subtitle swaps the session number
                            // for a typing notice in gold.
                            Text(
                                if (uiState.isCustomerTyping) "يكتب الآن..." else "جلسة #${selected.id}",
                                color = if (uiState.isCustomerTyping) PeldatixGold else PeldatixTextMuted,
                                fontSize = 12.sp
                            )
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = { if (selected != null) viewModel.clearSelection() else navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "رجوع")
                    }
                },
                actions = {
                    if (selected == null) {
                        // Refresh exists only in list mode and just asks the view model to load
                        // the sessions again.
                        IconButton(onClick = { viewModel.loadSessions() }) { Icon(Icons.Default.Refresh, contentDescription = "تحديث") }
                    } else {
                        // Only sessions whose adminId is null offer the take-over button, which
                        // passes the session id to assignSession.
                        if (selected.adminId == null) {
                            TextButton(onClick = { viewModel.assignSession(selected.id) }) { Text("استلام المحادثة", color = PeldatixGold) }
                        }
                        // Both call buttons go through startCall; the flag picks voice (false) or
                        // video (true).
                        IconButton(onClick = { viewModel.startCall(false) }) { Icon(Icons.Default.Call, contentDescription = "مكالمة صوتية") }
                        IconButton(onClick = { viewModel.startCall(true) }) { Icon(Icons.Default.Videocam, contentDescription = "مكالمة فيديو") }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        containerColor = PeldatixOffWhite
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The banner sits above either pane whenever the view model holds a latest incoming
            // message; opening it dismisses the banner first and then opens that message's session
            // by id, with the sender name.
            uiState.latestIncomingMessageBanner?.let { banner ->
                IncomingMessageBanner(
                    banner,
                    onOpen = {
                        viewModel.dismissMessageBanner()
                        viewModel.openSessionById(banner.sessionId, banner.senderName)
                    },
                    onDismiss = { viewModel.dismissMessageBanner() }
                )
            }
            // The body switches on selection inside this one screen, without navigating anywhere.
            if (selected == null) {
                SessionList(uiState, onOpen = { viewModel.selectSession(it) })
            } else {
                ChatPane(uiState, viewModel)
            }
        }
    }
}

@Composable
private fun IncomingMessageBanner(message: ChatMessage, onOpen: () -> Unit, onDismiss: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(8.dp).clickable(onClick = onOpen),
        colors = CardDefaults.cardColors(containerColor = PeldatixDarkCharcoal)
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // A null senderName falls back to a fixed label.
                Text("رسالة جديدة من ${message.senderName ?: "عميل VIP"}", color = PeldatixGold, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                // The banner shows the raw body without tag parsing, so a media message appears
                // here as its tag text, cut to one line.
                Text(message.text, color = PeldatixWhite, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = "إغلاق", tint = PeldatixWhite) }
        }
    }
}

@Composable
private fun SessionList(uiState: SupportInboxUiState, onOpen: (ChatSession) -> Unit) {
    // The progress bar and any error sit above sessions that are already loaded rather than
    // replacing them; the empty notice waits until loading ends, so it does not show during the
    // first load.
    if (uiState.isLoading) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = PeldatixGold)
    }
    uiState.error?.let { Text(it, color = PeldatixDanger, modifier = Modifier.padding(16.dp)) }
    if (!uiState.isLoading && uiState.sessions.isEmpty()) {
        Text("لا توجد محادثات بعد", color = PeldatixTextMuted, modifier = Modifier.padding(16.dp))
    }
    LazyColumn(Modifier.fillMaxSize()) {
        // Rows are keyed by session id, so ids must be unique, since LazyColumn rejects duplicate
        // keys; in return, a row keeps its state when sessions reorder.
        items(uiState.sessions, key = { it.id }) { session ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onOpen(session) }.background(PeldatixWhite).padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(Modifier.size(44.dp).background(PeldatixGold, CircleShape), contentAlignment = Alignment.Center) {
                    // Unlike the call overlay, the initial is neither trimmed nor given a
                    // fallback, so an empty name leaves the circle blank.
                    Text(session.displayCustomerName.take(1), color = PeldatixDarkCharcoal, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(session.displayCustomerName, fontWeight = FontWeight.Bold, color = PeldatixDarkCharcoal)
                        if (session.needsAdminReview) {
                            Spacer(Modifier.width(6.dp))
                            Text(
                                "بحاجة لمراجعة", color = PeldatixWhite, fontSize = 10.sp,
                                modifier = Modifier.background(PeldatixWarning, RoundedCornerShape(8.dp)).padding(horizontal = 6.dp, vertical = 2.dp)
                            )
                        }
                    }
                    Text(session.displayLastMessage, color = PeldatixTextMuted, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(session.displayTime, color = PeldatixSlate, fontSize = 11.sp)
                    // The unread badge shows only for a positive count; zero shows nothing.
                    if (session.unreadCount > 0) {
                        Text(
                            session.unreadCount.toString(), color = PeldatixWhite, fontSize = 11.sp,
                            modifier = Modifier.background(PeldatixDanger, CircleShape).padding(horizontal = 7.dp, vertical = 2.dp)
                        )
                    }
                }
            }
            HorizontalDivider(color = PeldatixBorder)
        }
    }
}

@Composable
private fun ChatPane(uiState: SupportInboxUiState, viewModel: SupportInboxViewModel) {
    // The scroll state lives in ChatPane, so it is dropped whenever the pane gives way to the
    // session list.
    val listState = rememberLazyListState()
    // Keyed on the message count: any added or removed message scrolls to the last one, so a list
    // growing from 9 to 10 scrolls to index 9, while a status change on an existing message does
    // not scroll.
    LaunchedEffect(uiState.messages.size) {
        // The guard stops a scroll to index -1 in an empty chat.
        if (uiState.messages.isNotEmpty()) listState.scrollToItem(uiState.messages.size - 1)
    }
    Column(Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Items have no key, so bubbles, and any audio player inside them, are tracked by
            // position.
            items(uiState.messages) { message -> MessageBubble(message) }
        }
        if (uiState.isCustomerTyping) {
            Text("العميل يكتب الآن...", color = PeldatixGold, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
        }
        InputBar(uiState.isUploadingMedia, viewModel)
    }
}

@Composable
private fun MessageBubble(message: ChatMessage) {
    // Messages sent by support sit at the end side in gold with white text; customer messages sit
    // at the start side on white with dark text.
    val mine = message.isSupport
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start) {
        Column(
            modifier = Modifier
                .widthIn(max = 280.dp)
                .background(if (mine) PeldatixGold else PeldatixWhite, RoundedCornerShape(14.dp))
                .padding(10.dp)
        ) {
            // matchEntire needs the whole body to be one tag: "[STICKER:👍]" gives type STICKER and
            // value 👍, while "see [STICKER:👍]" or an unknown tag such as "[NOTE:x]" stays plain
            // text. The value is greedy and may span lines, so "[PRODUCT:a]b]" yields a]b.
            val tag = mediaTag.matchEntire(message.text)
            val textColor = if (mine) PeldatixWhite else PeldatixDarkCharcoal
            // With no match the subject is null, and only the else branch takes it.
            when (tag?.groupValues?.get(1)) {
                "IMAGE" -> RemoteImage(tag.groupValues[2])
                "AUDIO", "VOICE" -> AudioClip(tag.groupValues[2], textColor)
                "STICKER" -> Text(tag.groupValues[2], fontSize = 40.sp)
                "PRODUCT" -> Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.ShoppingBag, contentDescription = null, tint = textColor)
                    Spacer(Modifier.width(6.dp))
                    // The product value is shown inside a fixed enquiry sentence as it stands;
                    // nothing is looked up.
                    Text("استفسار عن منتج: ${tag.groupValues[2]}", color = textColor)
                }
                else -> Text(message.text, color = textColor)
            }
            Row(Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                // The time uses the bubble's text colour at 70% alpha, so it reads as secondary on
                // both bubble colours.
                Text(message.formattedTime, color = textColor.copy(alpha = 0.7f), fontSize = 10.sp)
                if (mine) {
                    Spacer(Modifier.width(4.dp))
                    // Delivery ticks appear only on support's own messages.
                    MessageTick(message.status)
                }
            }
        }
    }
}

/** sending, failed, read, delivered; anything else is stored on the server (sent). */
@Composable
private fun MessageTick(status: String?) {
    // Status is lowercased first, so "READ" and "read" match alike, and a null status takes the
    // default sent tick; only the read tick uses the info tint.
    val (icon, label, tint) = when (status?.lowercase()) {
        "sending" -> Triple(Icons.Default.Schedule, "قيد الإرسال", PeldatixWhite)
        "failed" -> Triple(Icons.Default.ErrorOutline, "فشل الإرسال", PeldatixDanger)
        "read" -> Triple(Icons.Default.DoneAll, "مقروءة", PeldatixInfo)
        "delivered" -> Triple(Icons.Default.DoneAll, "تم التسليم", PeldatixWhite)
        else -> Triple(Icons.Default.Done, "تم الإرسال", PeldatixWhite)
    }
    Icon(icon, contentDescription = label, tint = tint, modifier = Modifier.size(14.dp))
}

@Composable
private fun RemoteImage(url: String) {
    // Coil loads the url into a fixed 200dp square whose border-coloured background stays visible
    // until an image is drawn over it.
    AsyncImage(
        model = url,
        contentDescription = "صورة مرفقة",
        contentScale = ContentScale.Crop,
        modifier = Modifier.size(200.dp).clip(RoundedCornerShape(10.dp)).background(PeldatixBorder)
    )
}

@Composable
private fun AudioClip(url: String, tint: Color) {
    // One player per bubble; null means stopped, and that is also what picks the play icon.
    var player by remember { mutableStateOf<MediaPlayer?>(null) }
    // Keyed on url, so the player is released when the bubble leaves composition or its url
    // changes.
    DisposableEffect(url) { onDispose { player?.release() } }
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = {
            player?.let { it.release(); player = null } ?: runCatching {
                // The player is assigned only if setup returns, so a failing setDataSource is
                // swallowed by runCatching and leaves the button on play.
                player = MediaPlayer().apply {
                    setDataSource(url)
                    // prepareAsync returns at once and playback starts from the prepared callback,
                    // so the UI thread never waits for the stream.
                    setOnPreparedListener { it.start() }
                    // Finishing the clip releases the player and clears the state, so the icon
                    // goes back to play.
                    setOnCompletionListener { it.release(); player = null }
                    prepareAsync()
                }
            }
        }) {
            Icon(if (player != null) Icons.Default.Stop else Icons.Default.PlayArrow, contentDescription = "تشغيل التسجيل", tint = tint)
        }
        Text("رسالة صوتية", color = tint)
    }
}

@Composable
private fun InputBar(isUploading: Boolean, viewModel: SupportInboxViewModel) {
    val context = LocalContext.current
    var text by remember { mutableStateOf("") }
    var showStickers by remember { mutableStateOf(false) }
    // recorder is non-null exactly while a recording runs; recording holds the file of the latest
    // attempt.
    var recorder by remember { mutableStateOf<MediaRecorder?>(null) }
    var recording by remember { mutableStateOf<File?>(null) }
    // Releases a recorder that is still running when the bar leaves composition; the lambda reads
    // the state at dispose time, so it sees the current recorder.
    DisposableEffect(Unit) { onDispose { recorder?.release() } }

    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            // Each pick gets a new cache file whose name carries the current millisecond, so
            // successive picks do not overwrite each other.
            val file = File(context.cacheDir, "chat_image_${System.currentTimeMillis()}.jpg")
            // The copy and the upload share one runCatching, so the view model is called only
            // after the whole image has been copied; a null stream fails the !! and nothing is
            // sent.
            runCatching {
                context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                viewModel.uploadAndSendImage(file)
            }
        }
    }

    // While toggled on, the sticker row sits above the input row; picking a sticker sends it and
    // closes the row.
    if (showStickers) {
        LazyRow(Modifier.fillMaxWidth().background(PeldatixWhite).padding(8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(stickerCodes) { code ->
                Text(code, fontSize = 32.sp, modifier = Modifier.clickable {
                    viewModel.sendSticker(code)
                    showStickers = false
                })
            }
        }
    }
    Row(
        Modifier.fillMaxWidth().background(PeldatixWhite).padding(horizontal = 4.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // During an upload the picker button is replaced by a spinner, so no second image can be
        // picked until isUploadingMedia clears, while voice and text stay usable.
        if (isUploading) {
            CircularProgressIndicator(Modifier.padding(12.dp).size(24.dp), color = PeldatixGold, strokeWidth = 2.dp)
        } else {
            IconButton(onClick = { pickImage.launch("image/*") }) { Icon(Icons.Default.Image, contentDescription = "إرسال صورة", tint = PeldatixSlate) }
        }
        // The button toggles on recorder: null starts a new recording, and a live recorder is
        // stopped and its file sent.
        IconButton(onClick = {
            val active = recorder
            if (active == null) {
                val file = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
                // MediaRecorder needs this order: source, format, encoder, output file, then
                // prepare and start. Any failure makes recorder null, so the button stays on the
                // mic.
                recorder = runCatching {
                    @Suppress("DEPRECATION")
                    MediaRecorder().apply {
                        setAudioSource(MediaRecorder.AudioSource.MIC)
                        setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                        setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                        setOutputFile(file.absolutePath)
                        prepare()
                        start()
                    }
                }.getOrNull()
                // recording is set even when setup failed, but it is read only on the stop path,
                // and that path needs a live recorder.
                recording = file
            } else {
                // stop throws when nothing usable was recorded, for example on a tap right after
                // start; that is swallowed, the recorder is still released, and the file is still
                // passed to uploadAndSendAudio.
                runCatching { active.stop() }
                active.release()
                recorder = null
                recording?.let { viewModel.uploadAndSendAudio(it) }
            }
        }) {
            // Icon, label and tint all follow recorder, so all three flip as soon as recording
            // starts or stops.
            Icon(
                if (recorder != null) Icons.Default.Stop else Icons.Default.Mic,
                contentDescription = if (recorder != null) "إيقاف التسجيل وإرساله" else "تسجيل صوتي",
                tint = if (recorder != null) PeldatixDanger else PeldatixSlate
            )
        }
        IconButton(onClick = { showStickers = !showStickers }) { Icon(Icons.Default.EmojiEmotions, contentDescription = "ملصقات", tint = PeldatixSlate) }
        // Every text change, deletions included, sends a typing signal through the view model.
        OutlinedTextField(
            value = text,
            onValueChange = {
                text = it
                viewModel.emitTypingSignal()
            },
            placeholder = { Text("اكتب رسالتك...") },
            modifier = Modifier.weight(1f),
            maxLines = 4
        )
        // The draft is trimmed before sending, so "  hello " sends "hello", and then cleared; the
        // button is enabled only for non-blank text, so whitespace alone is never sent.
        IconButton(
            onClick = {
                viewModel.sendMessage(text.trim())
                text = ""
            },
            enabled = text.isNotBlank()
        ) {
            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "إرسال", tint = if (text.isNotBlank()) PeldatixGold else PeldatixBorder)
        }
    }
}
