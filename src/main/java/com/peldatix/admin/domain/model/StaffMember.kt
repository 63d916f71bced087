/*
 * Models one staff record; every field has a default, so StaffMember() gives an empty offline
 * member.
 */
package com.peldatix.admin.domain.model

/**
 * payroll stays null unless supplied.
 */
data class StaffMember(
    val id: Long = 0L,
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val role: String = "",
    val roleDisplayName: String = "",
    val department: String = "",
    val avatarUrl: String? = null,
    val isOnline: Boolean = false,
    val status: String = "OFFLINE",
    val lastActiveAt: String? = null,
    val payroll: StaffPayrollProfile? = null,
)
