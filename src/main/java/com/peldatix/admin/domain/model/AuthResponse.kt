/*
 * Authentication result; the token field is read from the JSON key accessToken.
 */
package com.peldatix.admin.domain.model

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("accessToken") val token: String,
    val user: User,
    val deviceVerificationEnabled: Boolean = false
)
