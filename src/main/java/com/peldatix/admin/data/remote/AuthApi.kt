package com.peldatix.admin.data.remote

import com.peldatix.admin.domain.model.ApiResponse
import com.peldatix.admin.domain.model.AuthResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Sign-in in two steps: email and password first; when the account asks for device verification
 * and this device is not verified yet, a code is sent by email and checked before the session
 * is handed out.
 */
interface AuthApi {

    /** Body: email, password, deviceId. */
    @POST("api/v1/auth/login")
    suspend fun login(
        @Body request: Map<String, String>
    ): Response<ApiResponse<AuthResponse>>

    /** Body: email, deviceId. Data: emailSentTo, the address the code went to. */
    @POST("api/v1/auth/device/send-code")
    suspend fun sendDeviceCode(
        @Body request: Map<String, String>
    ): Response<ApiResponse<Map<String, String>>>

    /** Body: email, password, deviceId, code. */
    @POST("api/v1/auth/device/verify")
    suspend fun verifyDeviceCode(
        @Body request: Map<String, String>
    ): Response<ApiResponse<AuthResponse>>

    @POST("api/v1/auth/biometric/register")
    suspend fun registerBiometric(
        @Body body: Map<String, String?>
    ): Response<ApiResponse<Any>>
}
