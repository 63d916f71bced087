/*
 * Holds one immutable snapshot of the staff directory screen: loading and media-upload flags, the
 * payroll permission, the staff and channel lists, the channel or staff member picked for chat or
 * payroll, their message lists, and tab, search and feedback text. Being a data class, it compares
 * by value and yields changed snapshots through copy.
 */
package com.peldatix.admin.presentation.staff

import com.peldatix.admin.domain.model.StaffMember
import com.peldatix.admin.domain.model.TeamChannel
import com.peldatix.admin.domain.model.TeamMessage

/**
 * Every field has a default, so a no-argument instance is an idle screen with empty lists, no
 * selection, closed payroll dialog, tab index 0 and a blank query; the nullable fields use null
 * for nothing chosen or no message to show.
 */
data class StaffDirectoryUiState(
    val isLoading: Boolean = false,

    // ── Role / permissions ────────────────────────────────────────────
    val canManagePayroll: Boolean = false,

    // ── Media upload in progress ──────────────────────────────────────
    val isUploadingMedia: Boolean = false,

    // ── Data ─────────────────────────────────────────────────────────
    val staffMembers: List<StaffMember> = emptyList(),
    val teamChannels: List<TeamChannel> = emptyList(),

    // ── Channel chat ──────────────────────────────────────────────────
    val selectedChannel: TeamChannel? = null,

    // ── Direct chat ───────────────────────────────────────────────────
    val selectedStaffForChat: StaffMember? = null,

    // ── Payroll ───────────────────────────────────────────────────────
    val selectedStaffForPayroll: StaffMember? = null,
    val isPayrollDialogOpen: Boolean = false,

    // ── Messages ──────────────────────────────────────────────────────
    val channelMessages: List<TeamMessage> = emptyList(),
    val directMessages: List<TeamMessage> = emptyList(),

    // ── UI ────────────────────────────────────────────────────────────
    val activeTab: Int = 0,
    val searchQuery: String = "",
    val successMessage: String? = null,
    val errorMessage: String? = null
)
