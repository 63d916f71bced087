/*
 * Runs a three-tab chat and directory screen from StaffDirectoryViewModel's uiState, with
 * activeTab choosing the body. The tabs are channel chips with their messages, a row of staff with
 * the chosen person's messages, or a searchable card list. The two chat tabs share one composer
 * whose draft lives in this composable. Send goes to the team or the direct method depending on
 * the current tab. Image attachments go through the system content picker, a copy in the cache and
 * an upload, and are then sent the same way. Staff cards start calls through CallActivity and open
 * the payroll dialog.
 */
package com.peldatix.admin.presentation.staff

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.peldatix.admin.domain.model.StaffMember
import com.peldatix.admin.domain.model.TeamMessage
import com.peldatix.admin.presentation.call.CallActivity
import com.peldatix.admin.presentation.navigation.Screen
import com.peldatix.admin.presentation.theme.PeldatixDanger
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixSlate
import com.peldatix.admin.presentation.theme.PeldatixSuccess
import java.io.File

/**
 * Colours for this screen's dark look, used only in this file.
 */
private val Navy = Color(0xFF0F172A)
private val NavyCard = Color(0xFF131C2E)
private val NavyLine = Color(0xFF334155)
private val Mist = Color(0xFFE2E8F0)

/**
 * The titles are listed in the order of activeTab's numbers. The when below treats 0 as channels
 * and 1 as direct chats, so this order must match.
 */
private val tabTitles = listOf("القنوات", "المحادثات المباشرة", "دليل الموظفين")

/**
 * Team chat and the staff directory: tab 0 the channels and their messages, tab 1 direct
 * conversations (channel `staff_<id>`) picked from the avatar row, tab 2 the searchable staff list
 * with message, call and payroll buttons. The payroll dialog opens over any tab.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StaffDirectoryScreen(
    navController: NavHostController,
    viewModel: StaffDirectoryViewModel = hiltViewModel()
) {
    // The State itself is kept because StaffDirectoryItemContent receives it. state is the
    // snapshot read everywhere else in this call.
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    val context = LocalContext.current
    // The draft belongs to the screen, not to a tab, so text typed in one chat tab is still there
    // after switching to the other.
    var draft by remember { mutableStateOf("") }

    // The picked image is uploaded, then sent as an image message to the chat of the tab open now.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        val file = uri?.let { copyToCache(context, it) } ?: return@rememberLauncherForActivityResult
        // A cancelled pick or a null from copyToCache returns before this upload. The tab is read
        // from viewModel.uiState when the callback runs, not at pick time, so switching tabs
        // during an upload changes where the image goes. Tab 0 sends it to the channel; any other
        // value, even 2, sends a direct message with empty text and the url.
        viewModel.uploadStaffChatMedia(file) { url ->
            if (viewModel.uiState.value.activeTab == 0) viewModel.sendTeamMessage("", url)
            else viewModel.sendDirectStaffMessage("", url)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(Screen.StaffDirectory.title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "رجوع", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = NavyCard)
            )
        },
        containerColor = Navy
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            if (state.isLoading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = PeldatixGold)
            }
            state.successMessage?.let { Banner(it, PeldatixSuccess, viewModel::clearMessages) }
            state.errorMessage?.let { Banner(it, PeldatixDanger, viewModel::clearMessages) }

            // The tab row is indexed by activeTab directly, so tapping a tab only asks the view
            // model to change it.
            TabRow(selectedTabIndex = state.activeTab, containerColor = NavyCard, contentColor = PeldatixGold) {
                tabTitles.forEachIndexed { index, title ->
                    Tab(
                        selected = state.activeTab == index,
                        onClick = { viewModel.setActiveTab(index) },
                        text = { Text(title, fontSize = 12.sp, maxLines = 1) }
                    )
                }
            }

            // Tabs 0 and 1 are matched by number. Every other value, including 2, shows the staff
            // list.
            when (state.activeTab) {
                0 -> {
                    LazyRow(
                        contentPadding = PaddingValues(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Channel chips are keyed by id. An unread count above zero is added in
                        // brackets after the name, so a count of 3 adds " (3)" and 0 shows the
                        // name alone.
                        items(state.teamChannels, key = { it.id }) { channel ->
                            FilterChip(
                                selected = state.selectedChannel?.id == channel.id,
                                onClick = { viewModel.selectChannel(channel) },
                                label = { Text(if (channel.unreadCount > 0) "${channel.name} (${channel.unreadCount})" else channel.name) },
                                colors = FilterChipDefaults.filterChipColors(
                                    labelColor = Mist,
                                    selectedContainerColor = PeldatixGold,
                                    selectedLabelColor = Navy
                                )
                            )
                        }
                    }
                    // The header line is absent until a channel is selected.
                    state.selectedChannel?.let { channel ->
                        Text(
                            "${channel.description} · ${channel.memberCount} أعضاء",
                            color = PeldatixSlate,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(horizontal = 12.dp)
                        )
                    }
                    MessageList(state.channelMessages)
                }
                1 -> {
                    val staff = state.staffMembers
                    // The staff list, the uiState State and the view model are handed to
                    // StaffDirectoryItemContent, which the row below invokes once per index.
                    val itemContent = StaffDirectoryItemContent(staff, uiState, viewModel)
                    LazyRow(
                        contentPadding = PaddingValues(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Keys come from each member's id through ItemKeyAt. NullContentType
                        // returns null for every item, so all entries share one content type.
                        items(
                            count = staff.size,
                            key = ItemKeyAt({ it.id }, staff),
                            contentType = ItemContentTypeAt(NullContentType, staff)
                        ) { index -> with(itemContent) { invoke(index) } }
                    }
                    // The line shows the chosen member's name, role and online state. It is absent
                    // until someone is selected for chat.
                    state.selectedStaffForChat?.let { staffMember ->
                        Text(
                            "${staffMember.name} · ${staffMember.roleDisplayName} · " +
                                if (staffMember.isOnline) "متصل الآن" else "غير متصل",
                            color = Mist,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(horizontal = 12.dp)
                        )
                    }
                    MessageList(state.directMessages)
                }
                else -> StaffList(state, viewModel, context)
            }

            // The composer is left out on the directory tab.
            if (state.activeTab != 2) {
                Row(
                    modifier = Modifier.fillMaxWidth().background(NavyCard).padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // While an upload runs, a spinner replaces the attach button, so no second
                    // pick can start until isUploadingMedia clears.
                    if (state.isUploadingMedia) {
                        CircularProgressIndicator(modifier = Modifier.padding(12.dp).size(24.dp), color = PeldatixGold, strokeWidth = 2.dp)
                    } else {
                        IconButton(onClick = { pickImage.launch("image/*") }) {
                            Icon(Icons.Default.AttachFile, contentDescription = "إرفاق صورة", tint = PeldatixSlate)
                        }
                    }
                    OutlinedTextField(
                        value = draft,
                        onValueChange = { draft = it },
                        placeholder = { Text("اكتب رسالة…", color = PeldatixSlate) },
                        modifier = Modifier.weight(1f),
                        colors = darkFieldColors()
                    )
                    // Sends by the tab open at the moment of the click, then clears the draft
                    // right after the call. An empty draft is passed on as well.
                    IconButton(onClick = {
                        if (state.activeTab == 0) viewModel.sendTeamMessage(draft) else viewModel.sendDirectStaffMessage(draft)
                        draft = ""
                    }) {
                        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "إرسال", tint = PeldatixGold)
                    }
                }
            }
        }
    }

    // payrollStaff is read into a local so the null check smart-casts it. Both callbacks then use
    // the id of the member the dialog shows.
    val payrollStaff = state.selectedStaffForPayroll
    if (state.isPayrollDialogOpen && payrollStaff != null) {
        StaffPayrollDialog(
            staff = payrollStaff,
            onDismiss = viewModel::closeStaffPayroll,
            onUpdateCompensation = { base, bonus, deduction, iban ->
                viewModel.updateStaffSalary(payrollStaff.id, base, bonus, deduction, iban)
            },
            onDisburse = { month, amount, method, ref ->
                viewModel.disburseSalary(payrollStaff.id, month, amount, method, ref)
            }
        )
    }
}

/** Tab 2: the search field and one card per matching staff member (name, role or department). */
@Composable
private fun ColumnScope.StaffList(state: StaffDirectoryUiState, viewModel: StaffDirectoryViewModel, context: Context) {
    // Filtering happens here on every recomposition. The query is trimmed and matched
    // case-insensitively against name, role display name and department, and an empty query keeps
    // everyone. For example, " fin " becomes "fin" and matches the department "Finance".
    val query = state.searchQuery.trim()
    val matching = state.staffMembers.filter {
        query.isEmpty() || it.name.contains(query, true) || it.roleDisplayName.contains(query, true) || it.department.contains(query, true)
    }
    // The field shows the untrimmed query from state; only the filter above trims it.
    OutlinedTextField(
        value = state.searchQuery,
        onValueChange = viewModel::setSearchQuery,
        placeholder = { Text("بحث عن موظف…", color = PeldatixSlate) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = PeldatixSlate) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        colors = darkFieldColors()
    )
    // StaffList extends ColumnScope so the list can take weight(1f), the height left under the
    // search field.
    LazyColumn(
        modifier = Modifier.weight(1f),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Cards are keyed by id, so ids must be unique. Each card gets the payroll permission flag
        // from state.
        items(matching, key = { it.id }) { staff -> StaffCard(staff, state.canManagePayroll, viewModel, context) }
    }
}

@Composable
private fun StaffCard(staff: StaffMember, canManagePayroll: Boolean, viewModel: StaffDirectoryViewModel, context: Context) {
    // The message button runs this chat action first, then switches to tab 1.
    val selectForChat = SelectStaffForChatAction(viewModel, staff)
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(NavyCard).padding(12.dp)) {
        Text(staff.name, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text("${staff.roleDisplayName} · ${staff.department}", color = PeldatixSlate, fontSize = 12.sp)
        // An offline member gets lastActiveAt appended after " · " when present, shown as the raw
        // value. An online member gets the online line alone.
        Text(
            if (staff.isOnline) "● متصل الآن" else "● غير متصل${staff.lastActiveAt?.let { " · $it" } ?: ""}",
            color = if (staff.isOnline) PeldatixSuccess else PeldatixSlate,
            fontSize = 11.sp
        )
        Row {
            IconButton(onClick = { selectForChat(); viewModel.setActiveTab(1) }) {
                Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = "مراسلة", tint = PeldatixGold)
            }
            // Voice and video differ only in the last argument to startOutgoingCall: false here
            // and true on the next button. Both pass the member's id and name.
            IconButton(onClick = { CallActivity.startOutgoingCall(context, staff.id, staff.name, false) }) {
                Icon(Icons.Default.Call, contentDescription = "اتصال صوتي", tint = PeldatixSuccess)
            }
            IconButton(onClick = { CallActivity.startOutgoingCall(context, staff.id, staff.name, true) }) {
                Icon(Icons.Default.Videocam, contentDescription = "اتصال مرئي", tint = PeldatixSuccess)
            }
            // Shown to every role; only a payroll role sees it unlocked, and openStaffPayroll
            // refuses the others with its lock message.
            IconButton(onClick = { viewModel.openStaffPayroll(staff) }) {
                Icon(
                    if (canManagePayroll) Icons.Default.Payments else Icons.Default.Lock,
                    contentDescription = "الرواتب",
                    tint = if (canManagePayroll) PeldatixGold else PeldatixSlate
                )
            }
        }
    }
}

/** The open conversation, kept scrolled to its newest (last) message. */
@Composable
private fun ColumnScope.MessageList(messages: List<TeamMessage>) {
    // Scrolls to the last item whenever the message count changes; for example, 12 messages bring
    // item 11 into view. An empty list is skipped because index -1 does not exist.
    val listState = rememberLazyListState()
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.scrollToItem(messages.size - 1)
    }
    LazyColumn(
        state = listState,
        modifier = Modifier.weight(1f).fillMaxWidth(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Items have no key, so they are tracked by position.
        items(messages) { message ->
            Column(Modifier.clip(RoundedCornerShape(10.dp)).background(NavyCard).padding(10.dp)) {
                Text("${message.senderName} · ${message.senderRole}", color = PeldatixGold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                // An attachment shows only an icon and a label, not the image. The text line is
                // skipped when blank, so an image sent with empty text, as the picker path does,
                // shows just the attachment line.
                if (message.mediaUrl != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Image, contentDescription = null, tint = Mist, modifier = Modifier.size(16.dp))
                        Text("صورة مرفقة", color = Mist, fontSize = 12.sp, modifier = Modifier.padding(start = 4.dp))
                    }
                }
                if (message.message.isNotBlank()) Text(message.message, color = Color.White, fontSize = 13.sp)
                // createdAt is shown exactly as received.
                message.createdAt?.let { Text(it, color = PeldatixSlate, fontSize = 10.sp) }
            }
        }
    }
}

/**
 * The strip spans the full width with no outer margin, and the text takes the width left before
 * the dismiss button.
 */
@Composable
private fun Banner(text: String, color: Color, onDismiss: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(color.copy(alpha = 0.15f)).padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text, color = color, fontSize = 12.sp, modifier = Modifier.weight(1f))
        IconButton(onClick = onDismiss) {
            Icon(Icons.Default.Close, contentDescription = "إخفاء", tint = color)
        }
    }
}

/**
 * The composer and the staff search both use these colours, so their text and borders show on the
 * dark background.
 */
@Composable
private fun darkFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Color.White,
    unfocusedTextColor = Color.White,
    focusedBorderColor = PeldatixGold,
    unfocusedBorderColor = NavyLine,
    cursorColor = PeldatixGold
)

/** Copies the picked image into the app's cache, the file the upload sends. */
private fun copyToCache(context: Context, uri: Uri): File? =
    context.contentResolver.openInputStream(uri)?.use { input ->
        File(context.cacheDir, "staff_chat_${System.currentTimeMillis()}.jpg").also { file ->
            file.outputStream().use { input.copyTo(it) }
        }
    }
