package com.peldatix.admin.presentation.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.peldatix.admin.core.storage.SessionManager
import com.peldatix.admin.data.remote.AuthApi
import com.peldatix.admin.domain.model.ApiResponse
import com.peldatix.admin.domain.model.AuthResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Email and password sign-in, with the emailed device code as a second step when the server
 * withholds the token (it has not verified this device for the account yet).
 */
@HiltViewModel
class AdminAuthViewModel @Inject constructor(
    private val authApi: AuthApi,
    private val sessionManager: SessionManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(AdminAuthUiState())
    val uiState: StateFlow<AdminAuthUiState> = _uiState.asStateFlow()

    // Kept from login for the code step, which signs in again with the code.
    private var pendingEmail = ""
    private var pendingPassword = ""

    fun login(email: String, password: String) {
        if (email.isBlank() || password.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "يرجى إدخال البريد الإلكتروني وكلمة المرور")
            return
        }
        val deviceId = sessionManager.getDeviceId() ?: ""
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                val response = authApi.login(mapOf("email" to email, "password" to password, "deviceId" to deviceId))
                val auth = response.body()?.data
                if (!response.isSuccessful || response.body()?.success != true || auth == null) {
                    _uiState.value = _uiState.value.copy(isLoading = false, error = messageOf(response, "فشل تسجيل الدخول"))
                    return@launch
                }
                if (auth.token.isBlank()) {
                    pendingEmail = email
                    pendingPassword = password
                    val codeResponse = authApi.sendDeviceCode(mapOf("email" to email, "deviceId" to deviceId))
                    if (!codeResponse.isSuccessful || codeResponse.body()?.success != true) {
                        _uiState.value = _uiState.value.copy(isLoading = false, error = messageOf(codeResponse, "تعذر إرسال رمز التحقق"))
                        return@launch
                    }
                    val data = codeResponse.body()?.data
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isVerificationRequired = true,
                        emailSentTo = data?.get("emailSentTo"),
                        sentOtpCode = data?.get("sentOtpCode")
                    )
                    return@launch
                }
                finish(auth, email)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.localizedMessage ?: "فشل تسجيل الدخول")
            }
        }
    }

    fun verifyCode(code: String) {
        val deviceId = sessionManager.getDeviceId() ?: ""
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                val response = authApi.verifyDeviceCode(
                    mapOf("email" to pendingEmail, "password" to pendingPassword, "deviceId" to deviceId, "code" to code)
                )
                val auth = response.body()?.data
                if (!response.isSuccessful || response.body()?.success != true || auth == null) {
                    _uiState.value = _uiState.value.copy(isLoading = false, error = messageOf(response, "رمز التحقق غير صحيح"))
                    return@launch
                }
                sessionManager.setDeviceVerified(true)
                finish(auth, pendingEmail)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.localizedMessage ?: "رمز التحقق غير صحيح")
            }
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    private fun finish(auth: AuthResponse, email: String) {
        sessionManager.saveSession(auth.token, auth.user)
        sessionManager.saveLastEmail(email)
        _uiState.value = _uiState.value.copy(isLoading = false, isSuccess = true, isVerificationRequired = false)
    }

    /** The server's message: from the body, or for an HTTP error from the ApiResponse in the error body. */
    private fun messageOf(response: Response<*>, fallback: String): String {
        val body = response.body() as? ApiResponse<*>
        val message = body?.message ?: try {
            response.errorBody()?.string()?.let { Gson().fromJson(it, ApiResponse::class.java)?.message }
        } catch (e: Exception) {
            null
        }
        return message ?: fallback
    }
}
