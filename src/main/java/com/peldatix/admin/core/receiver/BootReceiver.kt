package com.peldatix.admin.core.receiver

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import com.peldatix.admin.core.notification.SupportCallService
import com.peldatix.admin.core.storage.SessionManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Brings the support service back after a reboot when a session is stored.
 */
@AndroidEntryPoint
class BootReceiver : Hilt_BootReceiver() {

    @Inject
    lateinit var sessionManager: SessionManager

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return

        if (sessionManager.isUserLoggedIn.value) {
            // Newer Android versions may refuse a foreground start from this broadcast; the app
            // then starts the service itself when it is next opened.
            try {
                ContextCompat.startForegroundService(context, Intent(context, SupportCallService::class.java))
            } catch (e: Exception) {
                Log.e("BootReceiver", "Could not start the support service after boot", e)
            }
        }
    }
}
