/*
 * Keeps the signed-in user's token and profile, plus device and login preferences, in
 * SharedPreferences, encrypted when the platform allows it. On construction it restores any cached
 * session into two StateFlows that callers observe for login state and the current user.
 * saveSession and clearSession keep the stored values and those flows in step. The role checks
 * read the in-memory user only, and the remaining getters and setters read and write single
 * preference keys.
 */
package com.peldatix.admin.core.storage

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import com.peldatix.admin.domain.model.User
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class SessionManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson
) {
    /**
     * Property initializers and the init block run in declaration order, so prefs and both flows
     * must be declared above init, which reads prefs and may call clearSession.
     */
    private val prefs: SharedPreferences = createSafePrefs(context)

    private val _isUserLoggedIn = MutableStateFlow(false)
    val isUserLoggedIn: StateFlow<Boolean> = _isUserLoggedIn.asStateFlow()

    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()

    init {
        try {
            val token = getAuthToken()
            val userJson = prefs.getString(KEY_USER, null)
            // A session is restored only when both the token and the user JSON are non-blank;
            // otherwise the flows stay logged out.
            if (!token.isNullOrBlank() && !userJson.isNullOrBlank()) {
                val user = gson.fromJson(userJson, User::class.java)
                _currentUser.value = user
                _isUserLoggedIn.value = true
            }
        } catch (e: Exception) {
            Log.e("SessionManager", "Error parsing cached user session", e)
            // A corrupt cached user removes the stored token and user, so a bad entry cannot fail
            // again on the next launch.
            clearSession()
        }
    }

    /**
     * Attempts to initialize EncryptedSharedPreferences with AES256-GCM.
     * If that fails, falls back to regular private SharedPreferences.
     */
    private fun createSafePrefs(context: Context): SharedPreferences {
        return try {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            // Keys use AES256-SIV, which is deterministic, so the same key name always maps to the
            // same stored entry; values use AES256-GCM.
            EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            Log.w("SessionManager", "EncryptedSharedPreferences unavailable, falling back to private prefs: ${e.message}")
            // The fallback file name differs from PREFS_NAME, so values written to one store
            // cannot be read through the other.
            context.getSharedPreferences("peldatix_admin_prefs_safe", Context.MODE_PRIVATE)
        }
    }

    fun saveSession(token: String, user: User) {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // getAuthToken sees the new token before the flows change.
        prefs.edit().apply {
            putString(KEY_AUTH_TOKEN, token)
            putString(KEY_USER, gson.toJson(user))
            apply()
        }
        _currentUser.value = user
        _isUserLoggedIn.value = true
    }

    fun getAuthToken(): String? {
        return prefs.getString(KEY_AUTH_TOKEN, null)
    }

    fun isBiometricsEnabled(): Boolean {
        return prefs.getBoolean(KEY_BIOMETRIC_ENABLED, false)
    }

    fun setBiometricsEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_BIOMETRIC_ENABLED, enabled).apply()
    }

    fun saveLastEmail(email: String) {
        prefs.edit().putString(KEY_LAST_EMAIL, email).apply()
    }

    fun getLastEmail(): String {
        // A missing email returns an empty string instead of null.
        return prefs.getString(KEY_LAST_EMAIL, "") ?: ""
    }

    fun isDeviceVerified(): Boolean {
        return prefs.getBoolean(KEY_DEVICE_VERIFIED, false)
    }

    fun setDeviceVerified(verified: Boolean) {
        prefs.edit().putBoolean(KEY_DEVICE_VERIFIED, verified).apply()
    }

    /** Returns true if the user has a Super Admin, Owner, Director or CEO role. */
    fun isSuperAdminOrOwner(): Boolean {
        val user = _currentUser.value ?: return false
        // replace removes every "ROLE_" before uppercasing, so "ROLE_Owner" becomes "OWNER" and
        // matches, while "role_owner" becomes "ROLE_OWNER" and does not.
        return user.roles.any { role ->
            val cleanRole = role.replace("ROLE_", "").uppercase()
            cleanRole == "SUPER_ADMIN" || cleanRole == "OWNER" || cleanRole == "DIRECTOR" || cleanRole == "CEO"
        }
    }

    /** Returns true if the user has a role permitted to view financials and staff payroll. */
    fun canViewFinancialsAndStaffPayroll(): Boolean {
        val user = _currentUser.value ?: return false
        // This set adds ADMIN, MANAGER and FINANCE_DIRECTOR to the super-admin roles, so every
        // user who passes isSuperAdminOrOwner also passes this check.
        return user.roles.any { role ->
            val cleanRole = role.replace("ROLE_", "").uppercase()
            cleanRole == "SUPER_ADMIN" || cleanRole == "OWNER" || cleanRole == "ADMIN" ||
            cleanRole == "MANAGER" || cleanRole == "FINANCE_DIRECTOR" || cleanRole == "DIRECTOR" || cleanRole == "CEO"
        }
    }

    fun getBiometricToken(): String? {
        return prefs.getString(KEY_BIOMETRIC_TOKEN, null)
    }

    fun saveBiometricToken(token: String) {
        prefs.edit().putString(KEY_BIOMETRIC_TOKEN, token).apply()
    }

    /**
     * The ID is created on first request and then persisted, so later calls return the same value
     * until the preference is removed.
     */
    fun getDeviceId(): String? {
        var devId = prefs.getString(KEY_DEVICE_ID, null)
        if (devId.isNullOrBlank()) {
            devId = UUID.randomUUID().toString()
            prefs.edit().putString(KEY_DEVICE_ID, devId).apply()
        }
        return devId
    }

    /**
     * Only the token and user are removed; the biometric flag and token, device ID, verification
     * flag and last email survive a logout.
     */
    fun clearSession() {
        prefs.edit().apply {
            remove(KEY_AUTH_TOKEN)
            remove(KEY_USER)
            apply()
        }
        _currentUser.value = null
        _isUserLoggedIn.value = false
    }

    companion object {
        /**
         * Renaming any of these keys leaves values already stored under the old name unreadable.
         */
        private const val PREFS_NAME = "peldatix_admin_prefs"
        private const val KEY_AUTH_TOKEN = "peldatix_jwt_token"
        private const val KEY_USER = "peldatix_user_data"
        private const val KEY_BIOMETRIC_ENABLED = "peldatix_biometrics_enabled"
        private const val KEY_BIOMETRIC_TOKEN = "peldatix_biometric_token"
        private const val KEY_DEVICE_ID = "peldatix_device_id"
        private const val KEY_LAST_EMAIL = "peldatix_last_email"
        private const val KEY_DEVICE_VERIFIED = "peldatix_device_verified"
    }
}
