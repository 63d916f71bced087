/*
 * Links the signed-in state to background connections, the support service and notifications, and
 * hosts the Compose navigation UI. onCreate first reads the launching intent's extras. It then
 * starts, in lifecycleScope, a collector on the login flow and one on each of three
 * WebSocketManager flows. Call extras go to the shared SupportInboxViewModel. An open-session
 * extra also sets requestedRoute, which the composition reads to navigate once and then clears.
 * onStart requests runtime permissions and reconnects whenever the user is signed in.
 */
package com.peldatix.admin

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.rememberNavController
import com.peldatix.admin.core.network.RealtimeManager
import com.peldatix.admin.core.network.WebSocketManager
import com.peldatix.admin.core.notification.NotificationHelper
import com.peldatix.admin.core.notification.SupportCallService
import com.peldatix.admin.core.storage.SessionManager
import com.peldatix.admin.presentation.navigation.AdminNavigationScaffold
import com.peldatix.admin.presentation.navigation.Screen
import com.peldatix.admin.presentation.support.SupportInboxViewModel
import com.peldatix.admin.presentation.theme.PeldatixAdminTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Hilt fills these fields during super.onCreate, so they must not be read before that call.
     */
    @Inject
    lateinit var notificationHelper: NotificationHelper

    @Inject
    lateinit var sessionManager: SessionManager

    @Inject
    lateinit var webSocketManager: WebSocketManager

    @Inject
    lateinit var realtimeManager: RealtimeManager

    /**
     * Scoped to this activity, so intent handling, the login collector and the scaffold all share
     * one instance that survives configuration changes.
     */
    internal val supportInboxViewModel: SupportInboxViewModel by viewModels()

    /** A route an intent asks for (the inbox, for EXTRA_OPEN_SESSION_ID), shown once signed in. */
    private val requestedRoute = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handle call / session extras from the launching intent
        handleCallIntent(intent)

        // Connect realtime channels and load the inbox's sessions while logged in, stop the support
        // service otherwise
        lifecycleScope.launch {
            // Each emitted value runs this block, so every true emission restarts the service,
            // reconnects both channels and reloads the inbox. A false emission stops the service.
            sessionManager.isUserLoggedIn.collect { isLoggedIn ->
                if (isLoggedIn) {
                    startBackgroundSupportService()
                    webSocketManager.connect()
                    realtimeManager.connect()
                    supportInboxViewModel.loadSessions()
                } else {
                    val stopIntent = Intent(this@MainActivity, SupportCallService::class.java)
                    stopService(stopIntent)
                }
            }
        }

        // Notify about new support chat sessions
        lifecycleScope.launch {
            // One notification on the support_chat channel is posted for each session the flow
            // emits.
            webSocketManager.newSessionsFlow.collect { session ->
                notificationHelper.showNotification(
                    title = "New Chat Ticket / تذكرة جديدة",
                    message = "Customer ${session.displayCustomerName} is requesting support.",
                    channelId = "support_chat"
                )
            }
        }

        lifecycleScope.launch {
            webSocketManager.globalSignalsFlow.collect { signal ->
                val typeUpper = signal.type.uppercase()
                // Uppercasing makes the match case-insensitive, so "call_request" is handled like
                // "CALL_REQUEST".
                when (typeUpper) {
                    "STAFF_CALL_REQUEST", "CALL_REQUEST" -> {
                        val currentUser = sessionManager.currentUser.value
                        // With no user the id is empty. That makes isTargetMatch true and
                        // isSenderMe false, so the alert still shows.
                        val myId = currentUser?.id?.toString() ?: ""
                        val signalRecipientId = signal.recipientId
                        val intendedRecipient = signalRecipientId?.replace("staff_", "")?.trim()

                        // Validate target match to avoid broadcast crossing
                        val isTargetMatch = signalRecipientId.isNullOrBlank() || intendedRecipient == myId || myId.isBlank()
                        // Skips the alert when this user sent the request, whether the sender id
                        // is "staff_" or "admin_" followed by exactly this user's id.
                        val isSenderMe = myId.isNotBlank() && (signal.senderId == "staff_$myId" || signal.senderId == "admin_$myId")

                        if (isTargetMatch && !isSenderMe) {
                            // A null or unknown callType gives false, so the alert is for a voice
                            // call.
                            val isVideo = "video".equals(signal.callType, ignoreCase = true)
                            notificationHelper.showIncomingCallAlert(
                                callerName = signal.senderName.takeIf { !it.isNullOrBlank() } ?: "VIP Customer",
                                isVideo = isVideo,
                                sessionId = signal.sessionId
                            )
                        }
                    }
                    "END_CALL", "CALL_ENDED", "CALL_ACCEPTED", "CALL_REJECTED", "CALL_DECLINED", "CANCEL" -> {
                        notificationHelper.cancelCallAlert()
                        notificationHelper.stopRingtone()
                    }
                }
            }
        }

        // Global events
        lifecycleScope.launch {
            // A missing or non-string "type" becomes "", which never matches. Because the check
            // looks for substrings, "NEW_ORDER" or "payment_failed" both post an orders
            // notification.
            webSocketManager.globalEventsFlow.collect { eventMap ->
                val type = eventMap["type"] as? String ?: ""
                if (type.contains("ORDER", ignoreCase = true) || type.contains("PAYMENT", ignoreCase = true)) {
                    val title = "Order Alert / تنبيه طلب"
                    val message = eventMap["message"] as? String ?: "New order event received."
                    notificationHelper.showNotification(title, message, "orders")
                }
            }
        }

        // Setup Compose UI
        setContent {
            PeldatixAdminTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    val navController = rememberNavController()
                    val route = requestedRoute.value
                    // The effect restarts whenever route changes. Resetting it to null means a
                    // later request for the same route is a new key and fires again. A request
                    // made while signed out is dropped, not kept.
                    LaunchedEffect(route) {
                        if (route != null && sessionManager.isUserLoggedIn.value) {
                            // launchSingleTop keeps repeated requests from stacking copies of the
                            // inbox on the back stack.
                            navController.navigate(route) { launchSingleTop = true }
                        }
                        requestedRoute.value = null
                    }
                    
                    AdminNavigationScaffold(
                        navController = navController,
                        sessionManager = sessionManager,
                        supportInboxViewModel = supportInboxViewModel,
                        onLogout = {
                            stopService(Intent(this@MainActivity, SupportCallService::class.java))
                            webSocketManager.disconnect()
                            realtimeManager.disconnect()
                            sessionManager.clearSession()
                        }
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads of intent return this newest one instead
        // of the launching intent.
        setIntent(intent)
        handleCallIntent(intent)
    }

    /**
     * Reads the call and session extras that notifications put on intents sent to this activity.
     */
    private fun handleCallIntent(intent: Intent?) {
        if (intent == null) return

        // Intercept incoming call mode
        if (intent.getBooleanExtra("EXTRA_INCOMING_CALL", false)) {
            // A missing id reads as 0, and the sessionId > 0 check below turns that into no
            // action.
            val sessionId = intent.getLongExtra("EXTRA_CALL_SESSION_ID", 0L)
            val isVideo = intent.getBooleanExtra("EXTRA_IS_VIDEO", false)
            val customerName = intent.getStringExtra("EXTRA_CALLER_NAME") ?: "VIP Customer"
            val isAccepted = intent.getBooleanExtra("EXTRA_AUTO_ACCEPT", false)

            // Dismiss the incoming call alert
            notificationHelper.cancelCallAlert()

            if (isAccepted && sessionId > 0) {
                supportInboxViewModel.acceptCallFromNotification(sessionId, customerName, isVideo)
            }
        } else if (intent.hasExtra("EXTRA_OPEN_SESSION_ID")) {
            val sessionId = intent.getLongExtra("EXTRA_OPEN_SESSION_ID", 0L)
            val customerName = intent.getStringExtra("EXTRA_CUSTOMER_NAME")
            if (sessionId > 0) {
                supportInboxViewModel.openSessionById(sessionId, customerName)
                requestedRoute.value = Screen.SupportInbox.route
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Silence any ringing alert while the activity is in the foreground
        notificationHelper.stopRingtone()
    }

    /**
     * Any exception from starting the service is printed and swallowed. Callers then go on to
     * connect the realtime channels anyway.
     */
    internal fun startBackgroundSupportService() {
        try {
            val serviceIntent = Intent(this, SupportCallService::class.java)
            androidx.core.content.ContextCompat.startForegroundService(this, serviceIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        requestAppPermissions()
        
        // Ensure connections are alive whenever the activity comes to the foreground
        if (sessionManager.isUserLoggedIn.value) {
            startBackgroundSupportService()
            webSocketManager.connect()
            realtimeManager.connect()
        }
    }

    private fun requestAppPermissions() {
        // POST_NOTIFICATIONS exists only from API 33. On older versions none of the three
        // permissions is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissionsToRequest = mutableListOf<String>()
            
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS)
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.RECORD_AUDIO)
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.CAMERA)
            }

            if (permissionsToRequest.isNotEmpty()) {
                // Only permissions not yet granted are asked for, all in one request. Request code
                // 101 identifies that request in the result.
                requestPermissions(permissionsToRequest.toTypedArray(), 101)
            }
        }
    }
}
