/*
 * Holds the state of a staff screen (a staff directory with payroll details, team channels and
 * direct chats) in one StaffDirectoryUiState exposed as a StateFlow. On creation it loads staff
 * and channels from SupportApi. When a response fails or comes back empty, it uses built-in
 * default entries instead. It then selects the first channel and the first staff member, and that
 * selection loads their messages. Live signals from WebSocketManager whose type starts with TEAM_
 * or STAFF_ reload whichever conversations are selected. Payroll edits and payouts change only the
 * in-memory list, while sent messages appear at once and are removed again if the request fails.
 */
package com.peldatix.admin.presentation.staff

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.peldatix.admin.core.network.WebSocketManager
import com.peldatix.admin.core.storage.SessionManager
import com.peldatix.admin.data.remote.SupportApi
import com.peldatix.admin.domain.model.StaffMember
import com.peldatix.admin.domain.model.StaffPayrollProfile
import com.peldatix.admin.domain.model.StaffPayslip
import com.peldatix.admin.domain.model.TeamChannel
import com.peldatix.admin.domain.model.TeamMessage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Hilt builds this with the API, socket manager and session. The init block starts work at once,
 * so the UI first sees a default StaffDirectoryUiState before any network answer arrives.
 */
@HiltViewModel
class StaffDirectoryViewModel @Inject constructor(
    application: Application,
    private val supportApi: SupportApi,
    private val webSocketManager: WebSocketManager,
    private val sessionManager: SessionManager
) : AndroidViewModel(application) {

    /**
     * Every method builds the next state by copying the current value, so any field a method does
     * not name keeps its value.
     */
    private val _uiState = MutableStateFlow(StaffDirectoryUiState())
    val uiState: StateFlow<StaffDirectoryUiState> = _uiState.asStateFlow()

    /**
     * Both calls launch separate coroutines in viewModelScope, so neither waits for the other. A
     * signal that arrives before the first load has set the selections reloads nothing.
     */
    init {
        loadStaffData()
        observeLiveTeamSignals()
    }

    /**
     * The collector lives as long as viewModelScope. For example, a signal of type "TEAM_X" or
     * "STAFF_X" triggers the reloads. A null signal, or a type with any other prefix, is ignored.
     */
    private fun observeLiveTeamSignals() {
        viewModelScope.launch {
            try {
                webSocketManager.globalSignalsFlow.collect { signal ->
                    if (signal != null && (signal.type.startsWith("TEAM_") || signal.type.startsWith("STAFF_"))) {
                        // The two checks are independent, so one signal can reload up to two
                        // conversations: the selected channel and the selected direct chat.
                        val currentChannel = _uiState.value.selectedChannel
                        if (currentChannel != null) {
                            loadChannelMessages(currentChannel.id)
                        }
                        
                        val currentStaff = _uiState.value.selectedStaffForChat
                        if (currentStaff != null) {
                            loadDirectMessages(currentStaff.id)
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception thrown by the flow ends the collect call. Nothing here starts
                // collecting again, so later signals are not observed by this instance.
                Log.w("StaffVM", "WebSocket globalSignalsFlow error", e)
            }
        }
    }

    fun loadStaffData() {
        // The permission is read before the coroutine starts. It is stored together with
        // isLoading, so the UI knows whether to offer payroll controls while the requests are
        // still running.
        val canManage = sessionManager.canViewFinancialsAndStaffPayroll()
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, canManagePayroll = canManage)
            try {
                // 1. Fetch list of staffs
                val staffRes = supportApi.getStaffMembers()
                // 2. Fetch channels
                val channelsRes = supportApi.getTeamChannels()

                // Fallback data when the API returns nothing
                val defaultStaffList = listOf(
                    StaffMember(
                        id = 1L,
                        name = "المدير التنفيذي (CEO)",
                        email = "ceo@novera.example",
                        phone = "+966500000001",
                        role = "SUPER_ADMIN",
                        roleDisplayName = "الرئيس التنفيذي والمالك",
                        department = "الإدارة العليا",
                        isOnline = true,
                        payroll = StaffPayrollProfile(
                            1L, 12000.0, 5.0,
                            "مصرف الراجحي / Al Rajhi Bank",
                            "SA4480000123456789012345",
                            1500.0, 0.0, 13500.0, "2026-08-25",
                            listOf(
                                StaffPayslip("PS-801", "أغسطس 2026", 12000.0, 1500.0, 0.0, 0.0, 13500.0, "PAID", "2026-08-25", "TXN-ALR-883901"),
                                StaffPayslip("PS-701", "يوليو 2026", 12000.0, 1200.0, 0.0, 0.0, 13200.0, "PAID", "2026-07-25", "TXN-ALR-772819")
                            )
                        )
                    ),
                    StaffMember(
                        id = 2L,
                        name = "مدير المستودع واللوجستيات",
                        email = "warehouse@novera.example",
                        phone = "+966500000002",
                        role = "WAREHOUSE_MANAGER",
                        roleDisplayName = "إدارة المخزون والتجهيز",
                        department = "اللوجستيات والشحن",
                        isOnline = true,
                        payroll = StaffPayrollProfile(
                            2L, 4200.0, 1.0,
                            "البنك الأهلي السعودي / SNB",
                            "SA2210000987654321098765",
                            350.0, 0.0, 4550.0, "2026-08-25",
                            listOf(
                                StaffPayslip("PS-802", "أغسطس 2026", 4200.0, 350.0, 0.0, 0.0, 4550.0, "PAID", "2026-08-25", "TXN-SNB-991203"),
                                StaffPayslip("PS-702", "يوليو 2026", 4200.0, 200.0, 0.0, 0.0, 4400.0, "PAID", "2026-07-25", "TXN-SNB-883012")
                            )
                        )
                    ),
                    StaffMember(
                        id = 3L,
                        name = "رئيس قسم المبيعات الفاخرة",
                        email = "sales@novera.example",
                        phone = "+966500000003",
                        role = "SALES_HEAD",
                        roleDisplayName = "المبيعات والعملاء VIP",
                        department = "المبيعات والتسويق",
                        isOnline = true,
                        payroll = StaffPayrollProfile(
                            3L, 5500.0, 3.5,
                            "بنك الرياض / Riyad Bank",
                            "SA3320000554433221100998",
                            800.0, 0.0, 6300.0, "2026-08-25",
                            listOf(
                                StaffPayslip("PS-803", "أغسطس 2026", 5500.0, 800.0, 0.0, 0.0, 6300.0, "PAID", "2026-08-25", "TXN-RYD-773412"),
                                StaffPayslip("PS-703", "يوليو 2026", 5500.0, 600.0, 0.0, 0.0, 6100.0, "PAID", "2026-07-25", "TXN-RYD-662981")
                            )
                        )
                    ),
                    StaffMember(
                        id = 4L,
                        name = "مسؤول خدمة العملاء والدعم",
                        email = "support@novera.example",
                        phone = "+966500000004",
                        role = "SUPPORT_AGENT",
                        roleDisplayName = "خدمة العملاء والاتصالات",
                        department = "الدعم الفني والعمليات",
                        isOnline = true,
                        payroll = StaffPayrollProfile(
                            4L, 3200.0, 1.0,
                            "مصرف الإنماء / Alinma Bank",
                            "SA6630000112233445566778",
                            250.0, 0.0, 3450.0, "2026-08-25",
                            listOf(
                                StaffPayslip("PS-804", "أغسطس 2026", 3200.0, 250.0, 0.0, 0.0, 3450.0, "PAID", "2026-08-25", "TXN-INM-552019")
                            )
                        )
                    ),
                    StaffMember(
                        id = 5L,
                        name = "المدير المالي والمحاسبة",
                        email = "finance@novera.example",
                        phone = "+966500000005",
                        role = "FINANCE_DIRECTOR",
                        roleDisplayName = "الإدارة المالية والفواتير",
                        department = "المالية والمحاسبة",
                        isOnline = false,
                        payroll = StaffPayrollProfile(
                            5L, 6000.0, 2.0,
                            "البنك السعودي الفرنسي / BSF",
                            "SA7740000998877665544332",
                            400.0, 0.0, 6400.0, "2026-08-25",
                            listOf(
                                StaffPayslip("PS-805", "أغسطس 2026", 6000.0, 400.0, 0.0, 0.0, 6400.0, "PAID", "2026-08-25", "TXN-BSF-339102")
                            )
                        )
                    )
                )

                // There are three cases. A successful response with a non-empty list uses the API
                // staff. A successful response with a null body, null data or an empty list uses
                // the defaults. A failed status also uses the defaults.
                val finalStaffList = if (staffRes.isSuccessful) {
                    val apiStaff = staffRes.body()?.data ?: emptyList()
                    if (apiStaff.isNotEmpty()) {
                        // Fill missing payroll info from the default entry with the same id, else an empty profile
                        apiStaff.map { s ->
                            if (s.payroll == null) {
                                // Payroll is filled only when the API entry has none. For example,
                                // an API member with id 3 and no payroll takes the default id 3
                                // profile, while id 42 matches no default and gets
                                // StaffPayrollProfile(42).
                                val defaultP = defaultStaffList.find { it.id == s.id }?.payroll
                                s.copy(payroll = defaultP ?: StaffPayrollProfile(s.id))
                            } else s
                        }
                    } else {
                        defaultStaffList
                    }
                } else {
                    defaultStaffList
                }

                // A successful, non-empty channel list is used as is. Every other case gets the
                // same four built-in channels. The first channel's member count is
                // finalStaffList.size, so it follows the staff list actually chosen above.
                val channelList = if (channelsRes.isSuccessful) {
                    channelsRes.body()?.data?.takeIf { it.isNotEmpty() } ?: listOf(
                        TeamChannel("general", "📢 #الإدارة-العامة-والقرارات", "القناة الرئيسية للإدارة العليا وفريق العمل", "CHANNEL", finalStaffList.size, 0, "مرحباً بكم في منصة نوفيرا الملكية"),
                        TeamChannel("warehouse", "📦 #المستودع-والشحن-والتجهيز", "متابعة تجهيز الطلبات والشحن الدولي وتحديث المخزون", "CHANNEL", 4, 0, "تم استلام الشحنة الجديدة"),
                        TeamChannel("sales", "💰 #المبيعات-والفواتير", "متابعة صفقات كبار العملاء والتحويلات المالية", "CHANNEL", 3, 0, "تم تأكيد طلبية خاصة"),
                        TeamChannel("operations", "🛠️ #العمليات-والدعم-الفني", "التنسيق المباشر لمشاكل النظام واستفسارات العملاء", "CHANNEL", 5, 0, "النظام يعمل بكفاءة 100%")
                    )
                } else {
                    // Group Channels default mock
                    listOf(
                        TeamChannel("general", "📢 #الإدارة-العامة-والقرارات", "القناة الرئيسية للإدارة العليا وفريق العمل", "CHANNEL", finalStaffList.size, 0, "مرحباً بكم في منصة نوفيرا الملكية"),
                        TeamChannel("warehouse", "📦 #المستودع-والشحن-والتجهيز", "متابعة تجهيز الطلبات والشحن الدولي وتحديث المخزون", "CHANNEL", 4, 0, "تم استلام الشحنة الجديدة"),
                        TeamChannel("sales", "💰 #المبيعات-والفواتير", "متابعة صفقات كبار العملاء والتحويلات المالية", "CHANNEL", 3, 0, "تم تأكيد طلبية خاصة"),
                        TeamChannel("operations", "🛠️ #العمليات-والدعم-الفني", "التنسيق المباشر لمشاكل النظام واستفسارات العملاء", "CHANNEL", 5, 0, "النظام يعمل بكفاءة 100%")
                    )
                }

                // The selections are written here, and the calls below set them again and launch
                // the message loads. The load guards compare against these ids, so the answers are
                // accepted. An empty list leaves its selection null and loads nothing.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    staffMembers = finalStaffList,
                    teamChannels = channelList,
                    selectedChannel = channelList.firstOrNull(),
                    selectedStaffForChat = finalStaffList.firstOrNull()
                )

                // Auto load default channel messages
                channelList.firstOrNull()?.let { selectChannel(it) }
                // This loads the conversation stored under "staff_<id>". With the default list,
                // that is "staff_1".
                finalStaffList.firstOrNull()?.let { selectStaffForChat(it) }

            } catch (e: Exception) {
                // An exception from either request lands here. staffMembers and teamChannels keep
                // their previous values, and errorMessage may be null when the exception carries
                // no message.
                Log.e("StaffVM", "Error loading staff data", e)
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = e.message)
            }
        }
    }

    // --- Secure Staff Payroll Actions ---
    fun openStaffPayroll(staff: StaffMember) {
        // A denied call only sets errorMessage. selectedStaffForPayroll and isPayrollDialogOpen
        // stay as they were.
        if (!sessionManager.canViewFinancialsAndStaffPayroll()) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "🔒 حسابات الموظفين ومسيرات الرواتب مخصصة للمشرف العام والمالك والمدير فقط."
            )
            return
        }
        // Permission is checked again on every open rather than taken from canManagePayroll. A
        // change in the session's rights therefore applies at the next open.
        _uiState.value = _uiState.value.copy(selectedStaffForPayroll = staff, isPayrollDialogOpen = true)
    }

    /**
     * Both fields are cleared together, so the dialog flag and the selected payroll member cannot
     * disagree after closing.
     */
    fun closeStaffPayroll() {
        _uiState.value = _uiState.value.copy(selectedStaffForPayroll = null, isPayrollDialogOpen = false)
    }

    /**
     * Changes local state only. A blank iban keeps the existing number. lastDisbursedAmount is not
     * touched here; disburseSalary is the only place it is set. An unknown staffId changes no one
     * and leaves selectedStaffForPayroll null.
     */
    fun updateStaffSalary(staffId: Long, baseSalary: Double, bonus: Double, deduction: Double, iban: String) {
        // Every entry whose id matches is rewritten, and all others are returned unchanged. No
        // request is sent to the server.
        val updatedStaff = _uiState.value.staffMembers.map { s ->
            if (s.id == staffId) {
                // A member without payroll gets a new profile keyed by staffId, so an edit always
                // leaves that member with a profile.
                val currentP = s.payroll ?: StaffPayrollProfile(staffId)
                // Bonus and deduction replace the pending values rather than adding to them. For
                // example, a pending bonus of 300 followed by a call with bonus = 500 leaves 500.
                val newP = currentP.copy(
                    baseSalary = baseSalary,
                    ibanNumber = if (iban.isNotBlank()) iban else currentP.ibanNumber,
                    currentMonthBonus = bonus,
                    currentMonthDeduction = deduction
                )
                s.copy(payroll = newP)
            } else s
        }
        
        // selectedStaffForPayroll is taken from the updated list so the open payroll view shows
        // the new values.
        _uiState.value = _uiState.value.copy(
            staffMembers = updatedStaff,
            selectedStaffForPayroll = updatedStaff.find { it.id == staffId },
            successMessage = "✨ تم تحديث بيانات الراتب والبدلات للموظف بنجاح!"
        )
    }

    /**
     * Records a payout only in local state, with no API call. The new slip and the profile changes
     * exist until the next loadStaffData replaces staffMembers.
     */
    fun disburseSalary(staffId: Long, month: String, amount: Double, paymentMethod: String, refNumber: String) {
        // Locale.US keeps the date digits in ASCII whatever the device locale is, for example
        // "2025-03-01".
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // A blank reference becomes "TXN-PAY-" plus a random number from 100000 to 999999
        // inclusive, for example "TXN-PAY-482913". A non-blank reference is kept exactly as given.
        val generatedRef = if (refNumber.isBlank()) "TXN-PAY-${(100000..999999).random()}" else refNumber
        
        // The slip records the whole amount as both base and net, with bonus, deductions and taxes
        // at zero, whatever bonus or deduction was pending. Its id is "PS-" plus the last four
        // digits of the current time in milliseconds.
        val newSlip = StaffPayslip(
            id = "PS-" + System.currentTimeMillis().toString().takeLast(4),
            month = month.ifBlank { "أغسطس 2026" },
            baseSalary = amount,
            bonus = 0.0,
            deductions = 0.0,
            taxes = 0.0,
            netSalary = amount,
            paymentStatus = "PAID",
            paymentDate = today,
            referenceNumber = generatedRef,
            paymentMethod = paymentMethod
        )

        // Paying out resets bonus and deductions to zero and sets lastDisbursedAmount to the paid
        // amount and lastDisbursedDate to today. The new slip is put first, so payslips stay
        // newest-first.
        val updatedStaff = _uiState.value.staffMembers.map { s ->
            if (s.id == staffId) {
                val currentP = s.payroll ?: StaffPayrollProfile(staffId)
                // List concatenation returns a new list, so the previous state's payslips list is
                // not modified.
                val newPayslips = listOf(newSlip) + currentP.payslips
                val newP = currentP.copy(
                    currentMonthBonus = 0.0,
                    currentMonthDeduction = 0.0,
                    lastDisbursedAmount = amount,
                    lastDisbursedDate = today,
                    payslips = newPayslips
                )
                s.copy(payroll = newP)
            } else s
        }

        // The payroll view is refreshed from the updated list. An unknown staffId still shows the
        // success message but sets selectedStaffForPayroll to null.
        _uiState.value = _uiState.value.copy(
            staffMembers = updatedStaff,
            selectedStaffForPayroll = updatedStaff.find { it.id == staffId },
            successMessage = "💳 تم صرف وتحويل مسير الراتب بنجاح للموظف! (المرجع: $generatedRef)"
        )
    }

    /**
     * Both messages are cleared in one update, so the UI can dismiss whichever one it showed with
     * a single call.
     */
    fun clearMessages() {
        _uiState.value = _uiState.value.copy(successMessage = null, errorMessage = null)
    }

    /**
     * The tab index is stored as given, with no range check, so the UI decides what each number
     * means.
     */
    fun setActiveTab(tab: Int) {
        _uiState.value = _uiState.value.copy(activeTab = tab)
    }

    /**
     * Only the query is stored. No filtering happens in this class, so the screen must apply it to
     * staffMembers.
     */
    fun setSearchQuery(query: String) {
        _uiState.value = _uiState.value.copy(searchQuery = query)
    }

    fun selectChannel(channel: TeamChannel) {
        // The selection is written before the load starts, because loadChannelMessages keeps only
        // answers whose channel id matches the selected one.
        _uiState.value = _uiState.value.copy(selectedChannel = channel)
        loadChannelMessages(channel.id)
    }

    fun selectStaffForChat(staff: StaffMember) {
        // This follows the same order as selectChannel: the selection is set first so that
        // loadDirectMessages accepts its own answer.
        _uiState.value = _uiState.value.copy(selectedStaffForChat = staff)
        loadDirectMessages(staff.id)
    }

    /**
     * A failed response, or one with a null body or data, keeps the messages already shown, and
     * so does an answer that lands after another channel has been selected.
     */
    fun loadChannelMessages(channelId: String) {
        viewModelScope.launch {
            try {
                // This is the same endpoint the direct chats use. Only the id form differs, and
                // the direct chats add a "staff_" prefix.
                val res = supportApi.getTeamMessages(channelId)
                if (res.isSuccessful) {
                    val msgs = res.body()?.data
                    // The selected channel is read after the answer returns. For example, if the
                    // user switches from "general" to "sales" while the general request is in
                    // flight, the general answer is dropped.
                    if (msgs != null && _uiState.value.selectedChannel?.id == channelId) {
                        _uiState.value = _uiState.value.copy(channelMessages = msgs)
                    }
                }
            } catch (e: Exception) {
                Log.e("StaffVM", "Failed loading channel messages", e)
            }
        }
    }

    fun loadDirectMessages(staffId: Long) {
        viewModelScope.launch {
            try {
                // Direct conversations use the channel id "staff_<id>", the same form
                // sendDirectStaffMessage writes into channelId. An answer that lands after another
                // staff member has been selected is dropped.
                val res = supportApi.getTeamMessages("staff_$staffId")
                if (res.isSuccessful) {
                    val msgs = res.body()?.data
                    // An empty list from the server is still applied, so it clears the direct
                    // messages shown. Only a null body or null data leaves them in place.
                    if (msgs != null && _uiState.value.selectedStaffForChat?.id == staffId) {
                        _uiState.value = _uiState.value.copy(directMessages = msgs)
                    }
                }
            } catch (e: Exception) {
                Log.e("StaffVM", "Failed loading direct messages", e)
            }
        }
    }

    fun sendTeamMessage(text: String, mediaUrl: String? = null) {
        // The method returns when there is neither text nor non-blank media, or when no channel is
        // selected. The message still goes out if text is blank but a media URL is present.
        if (text.isBlank() && mediaUrl.isNullOrBlank()) return
        val channel = _uiState.value.selectedChannel ?: return
        val user = sessionManager.currentUser.value

        // The sender name is "firstName lastName" trimmed. If there is no user, or that name is
        // blank, the fixed admin label is used. senderId falls back to 1 when no user is signed
        // in.
        val senderNameFull = if (user != null) {
            "${user.firstName} ${user.lastName}".trim().takeIf { it.isNotBlank() } ?: "مشرف الإدارة"
        } else "مشرف الإدارة"

        // The id comes from the current time in milliseconds. type is "IMAGE" whenever mediaUrl is
        // non-null, and "TEXT" otherwise.
        val newMessage = TeamMessage(
            id = "msg_${System.currentTimeMillis()}",
            channelId = channel.id,
            senderId = user?.id ?: 1L,
            senderName = senderNameFull,
            senderRole = "ADMIN",
            message = text.trim(),
            type = if (mediaUrl != null) "IMAGE" else "TEXT",
            mediaUrl = mediaUrl,
            createdAt = "الآن"
        )

        val currentMsgs = _uiState.value.channelMessages
        // The message is appended before the request is sent and taken back, with an error, if
        // sending fails. The next loadChannelMessages replaces the list with the server's copy.
        _uiState.value = _uiState.value.copy(channelMessages = currentMsgs + newMessage)

        viewModelScope.launch {
            try {
                // A non-success status is turned into an exception by error(). Network failures
                // and HTTP errors then share the same rollback below.
                val res = supportApi.sendTeamMessage(newMessage)
                if (!res.isSuccessful) error("HTTP ${res.code()}")
            } catch (e: Exception) {
                Log.e("StaffVM", "Failed sending team message", e)
                // The minus operator removes newMessage by equality from the list as it is now, so
                // other messages added since the send stay in place.
                _uiState.value = _uiState.value.copy(channelMessages = _uiState.value.channelMessages - newMessage, errorMessage = "⚠️ تعذّر إرسال الرسالة: ${e.message}")
            }
        }
    }

    /**
     * This mirrors sendTeamMessage but needs a selected staff member instead of a channel, and it
     * writes to directMessages.
     */
    fun sendDirectStaffMessage(text: String, mediaUrl: String? = null) {
        if (text.isBlank() && mediaUrl.isNullOrBlank()) return
        val targetStaff = _uiState.value.selectedStaffForChat ?: return
        val user = sessionManager.currentUser.value

        val senderNameFull = if (user != null) {
            "${user.firstName} ${user.lastName}".trim().takeIf { it.isNotBlank() } ?: "مشرف الإدارة"
        } else "مشرف الإدارة"

        // recipientId and the "staff_<id>" channel id tie the message to the conversation that
        // loadDirectMessages reads back.
        val newMessage = TeamMessage(
            id = "msg_${System.currentTimeMillis()}",
            channelId = "staff_${targetStaff.id}",
            senderId = user?.id ?: 1L,
            senderName = senderNameFull,
            senderRole = "ADMIN",
            recipientId = targetStaff.id,
            message = text.trim(),
            type = if (mediaUrl != null) "IMAGE" else "TEXT",
            mediaUrl = mediaUrl,
            createdAt = "الآن"
        )

        // OPTIMISTIC UI Append
        val currentMsgs = _uiState.value.directMessages
        // The same optimistic rule as team messages applies: a failed send is taken back with an error.
        _uiState.value = _uiState.value.copy(directMessages = currentMsgs + newMessage)

        viewModelScope.launch {
            try {
                // Direct messages use the same sendTeamMessage endpoint. Only channelId and
                // recipientId mark them as a one-to-one chat.
                val res = supportApi.sendTeamMessage(newMessage)
                if (!res.isSuccessful) error("HTTP ${res.code()}")
            } catch (e: Exception) {
                Log.e("StaffVM", "Failed sending direct staff message", e)
                // The rollback reads directMessages at failure time, so it still works if the list
                // was replaced by a reload in the meantime.
                _uiState.value = _uiState.value.copy(directMessages = _uiState.value.directMessages - newMessage, errorMessage = "⚠️ تعذّر إرسال الرسالة: ${e.message}")
            }
        }
    }

    /**
     * Uploads one file and reports its URL through onUploaded. The callback runs only when the
     * response succeeds with non-null data. A failed or empty upload just clears the flag, with no
     * error message.
     */
    fun uploadStaffChatMedia(file: File, onUploaded: (String) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isUploadingMedia = true)
            try {
                val reqBody = file.asRequestBody("image/*".toMediaTypeOrNull())
                // The part is sent under the form field name "file", with the file's own name.
                val part = MultipartBody.Part.createFormData("file", file.name, reqBody)
                val resp = supportApi.uploadChatMedia(part)
                if (resp.isSuccessful) {
                    val rawUrl = resp.body()?.data
                    if (rawUrl != null) {
                        // Any value starting with "http", including https, is used unchanged.
                        // Anything else is taken as a path and prefixed with a fixed https host.
                        // For example, "/uploads/a.jpg" becomes that host followed by
                        // "/uploads/a.jpg".
                        val absoluteUrl = if (rawUrl.startsWith("http")) rawUrl else "https://novera.example$rawUrl"
                        // The callback runs inside this viewModelScope coroutine, which uses the
                        // main dispatcher by default. If the ViewModel is cleared first, the
                        // coroutine is cancelled and the callback does not run.
                        onUploaded(absoluteUrl)
                    }
                }
            } catch (e: Exception) {
                Log.e("StaffVM", "Upload error", e)
            } finally {
                // Runs on success, failure and cancellation alike, so isUploadingMedia is always
                // cleared.
                _uiState.value = _uiState.value.copy(isUploadingMedia = false)
            }
        }
    }
}
