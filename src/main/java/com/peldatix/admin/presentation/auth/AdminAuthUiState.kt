/*
 * Immutable auth UI state: the loading, success and verification flags start false, and error,
 * sentOtpCode and emailSentTo start null.
 */
package com.peldatix.admin.presentation.auth

data class AdminAuthUiState(
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val error: String? = null,
    val isVerificationRequired: Boolean = false,
    val sentOtpCode: String? = null,
    val emailSentTo: String? = null,
)
