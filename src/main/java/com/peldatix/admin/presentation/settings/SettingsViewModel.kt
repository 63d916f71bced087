/*
 * Exposes the signed-in user, both realtime connection states and the biometric-login flag to the
 * settings UI, all read straight from the injected managers. registerBiometricOnServer sends
 * device details to the auth API in the view model's coroutine scope, then updates session state
 * and invokes the callback when that coroutine finishes.
 */
package com.peldatix.admin.presentation.settings

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldatix.admin.core.network.RealtimeManager
import com.peldatix.admin.core.network.WebSocketManager
import com.peldatix.admin.core.storage.SessionManager
import com.peldatix.admin.data.remote.AuthApi
import com.peldatix.admin.domain.model.User
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val sessionManager: SessionManager,
    private val webSocketManager: WebSocketManager,
    private val realtimeManager: RealtimeManager,
    private val authApi: AuthApi
) : ViewModel() {

    val currentUser: StateFlow<User?> = sessionManager.currentUser
    val stompConnected: StateFlow<Boolean> = webSocketManager.connectionState
    val ioConnected: StateFlow<Boolean> = realtimeManager.connectionState

    /**
     * Has no backing field: every read and write goes to SessionManager, so the value always
     * matches what is stored there.
     */
    var isBiometricEnabled: Boolean
        get() = sessionManager.isBiometricsEnabled()
        set(value) { sessionManager.setBiometricsEnabled(value) }

    /**
     * Registers this device's fingerprint login on the server and enables biometrics locally.
     */
    fun registerBiometricOnServer(onComplete: (Boolean) -> Unit) {
        val user = sessionManager.currentUser.value
        // With no signed-in user, no request is sent and the callback receives false at once.
        if (user == null) { onComplete(false); return }

        val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
        val osVersion = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
        val deviceId = sessionManager.getDeviceId()

        viewModelScope.launch {
            try {
                val response = authApi.registerBiometric(
                    mapOf(
                        "userId" to user.id.toString(),
                        "email" to user.email,
                        "deviceId" to deviceId,
                        "deviceModel" to deviceModel,
                        "osVersion" to osVersion,
                        "biometricType" to "FINGERPRINT"
                    )
                )
                // Save the biometricToken returned by the server, if any
                if (response.isSuccessful && response.body()?.success == true) {
                    // The body's data is read as an untyped map; if the key is missing or its
                    // value is not a String, the token is null and nothing is saved.
                    val token = (response.body()?.data as? Map<*, *>)?.get("biometricToken") as? String
                    if (!token.isNullOrBlank()) sessionManager.saveBiometricToken(token)
                }
            } catch (_: Exception) {
                // Fail open: client-side state is updated even if server call fails
            }
            // This also runs after a rejected or unsuccessful response, not only after an
            // exception, so onComplete receives true in either case.
            sessionManager.setBiometricsEnabled(true)
            sessionManager.saveLastEmail(user.email)
            onComplete(true)
        }
    }
}
