/*
 * Captures one staff member so a no-argument callback can hand it to the view model's chat
 * selection.
 */
package com.peldatix.admin.presentation.staff

import com.peldatix.admin.domain.model.StaffMember

internal class SelectStaffForChatAction(
    private val viewModel: StaffDirectoryViewModel,
    private val staff: StaffMember,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectStaffForChat(staff)
    }
}
