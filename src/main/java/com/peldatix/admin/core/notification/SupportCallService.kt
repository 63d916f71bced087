/*
 * Runs a foreground service that keeps the staff WebSocket connected while a user is logged in and
 * turns its streams into local alerts. onCreate promotes the service to the foreground, then
 * starts four collectors in one scope: login state drives connect(), call signals raise or dismiss
 * an incoming-call alert, and customer messages and new sessions raise inquiry notifications. One
 * timeout job is shared by the signal collector and the reject action in onStartCommand. If the
 * task is removed while logged in, an alarm restarts the service, and onDestroy cancels the scope
 * with everything launched in it.
 */
package com.peldatix.admin.core.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.util.Log

import com.peldatix.admin.core.network.WebSocketManager
import com.peldatix.admin.core.storage.SessionManager
import com.peldatix.admin.domain.model.ChatSignal

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SupportCallService : Hilt_SupportCallService() {

    @Inject lateinit var notificationHelper: NotificationHelper
    @Inject lateinit var webSocketManager: WebSocketManager
    @Inject lateinit var sessionManager: SessionManager

    /**
     * Work runs on the IO dispatcher, and the scope lives until onDestroy cancels it.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the single pending ring timeout, so there is at most one live timer per service
     * instance. Both the signal collector and the reject action cancel it before acting.
     */
    private var callTimeoutJob: Job? = null

    override fun onCreate() {
        // Hilt fills the injected fields during super.onCreate(), so it must run before anything
        // below touches notificationHelper.
        super.onCreate()

        try {
            // From Q onward the foreground type is passed explicitly as data sync; older versions
            // use the two-argument overload with the same notification id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(
                    1000, 
                    notificationHelper.buildServiceNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                )
            } else {
                startForeground(
                    1000, 
                    notificationHelper.buildServiceNotification()
                )
            }
        } catch (e: Exception) {
            // A failed promotion is only logged, and the collectors below still start.
            Log.e("SupportCallService", "Failed to start foreground service: ${e.message}")
        }

        observeIncomingCalls()

    }

    private fun observeIncomingCalls() {
        serviceScope.launch {

            launch {
                sessionManager.isUserLoggedIn.collect { isLoggedIn ->
                    if (isLoggedIn) {
                        // Runs on every emission of true, so each login (and the initial logged-in
                        // value, if the flow replays it) triggers a connect.
                        webSocketManager.connect()
                    }
                }
            }

            launch {
                webSocketManager.globalSignalsFlow.collect { signal ->
                    when (signal.type.uppercase()) {
                        "CALL_REQUEST", "STAFF_CALL_REQUEST" -> {
                            // Skip when a call is already active on this device
                            if (NotificationHelper.isCallActiveOnDevice()) return@collect

                            // Only ring for calls addressed to this staff member (or to nobody in particular)
                            val myCurrentUser = sessionManager.currentUser.value
                            // Falls back to an empty id when no user is loaded, which switches off
                            // both the recipient filter and the self-sender filter below.
                            val myStaffId = myCurrentUser?.id?.toString() ?: ""
                            
                            // Strips the prefix so that recipient "staff_42" becomes "42". With
                            // myStaffId "42" the call rings, with "staff_7" it is silenced, and a
                            // blank recipientId always rings.
                            val targetId = signal.recipientId?.replace("staff_", "")?.trim()
                            if (!signal.recipientId.isNullOrBlank() && targetId != myStaffId && myStaffId.isNotBlank()) {
                                // This call is dispatched to another specific staff. Silence.
                                return@collect
                            }

                            // Ignore calls sent by this staff member
                            if (myStaffId.isNotBlank() && (signal.senderId == "staff_$myStaffId" || signal.senderId == "admin_$myStaffId")) {
                                // For example, with myStaffId "42", a senderId of "staff_42" or
                                // "admin_42" is dropped so a staff member is never rung by their
                                // own call.
                                return@collect
                            }

                            val isVideo = signal.callType.equals("video", ignoreCase = true)
                            // A blank name or the generic "Customer" is replaced by a fixed Arabic
                            // label before it reaches the alert.
                            val safeName = signal.senderName?.takeIf { it.isNotBlank() && !it.equals("Customer", ignoreCase = true) } ?: "عميل VIP"
                            
                            notificationHelper.showIncomingCallAlert(
                                callerName = safeName,
                                isVideo = isVideo,
                                sessionId = signal.sessionId
                            )

                            // A new request restarts the window, so only the latest call can time
                            // out.
                            callTimeoutJob?.cancel()
                            // Launched in the collector's scope, so it is a child of that
                            // collector and ends with serviceScope.
                            callTimeoutJob = launch {
                                // 45000 ms is 45 seconds of ringing before the automatic reject.
                                delay(45000)
                                // Answered, declined or timed out elsewhere on this device: the
                                // alert is already down and the caller has been told.
                                if (!notificationHelper.cancelCallAlert()) return@launch
                                
                                // Emit CALL_REJECTED clean signal when timeout expires
                                val mySignalUser = sessionManager.currentUser.value
                                val resolvedStaffId = mySignalUser?.id?.toString() ?: "1"
                                // With only a first name set, the display name is that name alone.
                                // With neither name set, the joined string is blank and the fixed
                                // Arabic label is used.
                                val resolvedDisplayName = listOfNotNull(mySignalUser?.firstName, mySignalUser?.lastName)
                                    .joinToString(" ").trim().ifBlank { "الدعم الفني" }

                                val timeoutSignal = ChatSignal(
                                    type = "CALL_REJECTED",
                                    sessionId = signal.sessionId,
                                    senderId = "staff_${resolvedStaffId}",
                                    senderName = resolvedDisplayName
                                )
                                // Tells the caller's side that this device gave up, using the same
                                // sender id format as the manual reject in onStartCommand.
                                webSocketManager.sendSignal(timeoutSignal)
                            }
                        }
                        "CALL_ACCEPTED", "CALL_ANSWER", "ANSWER", "OFFER" -> {
                            // An answer or an SDP offer means the call is being taken, so the
                            // timer, the alert and the ringtone are all stopped.
                            callTimeoutJob?.cancel()
                            notificationHelper.cancelCallAlert()
                            notificationHelper.stopRingtone()
                        }
                        "CALL_ENDED", "END_CALL", "CALL_REJECTED", "CALL_DECLINED", "CANCEL" -> {
                            // End and reject signals get the same teardown. Cancelling the timer
                            // here keeps it from sending a second CALL_REJECTED later.
                            callTimeoutJob?.cancel()
                            notificationHelper.cancelCallAlert()
                            notificationHelper.stopRingtone()
                        }
                    }
                }
            }

            launch {
                webSocketManager.messagesFlow.collect { msg ->
                    if (msg.senderType == "user" || msg.senderType == "customer") {
                        val myUser = sessionManager.currentUser.value
                        val myId = myUser?.id
                        val customerName = msg.senderName?.takeIf { it.isNotBlank() && !it.equals("Customer", true) } ?: "عميل VIP"
                        val rawMsg = msg.text
                        
                        // The media markers are checked before the blank test, so "[VOICE:...]"
                        // shows the voice label rather than the raw marker text.
                        val safeMsg = when {
                            rawMsg.startsWith("[VOICE:") -> "🎤 تسجيل صوتي جديد من العميل"
                            rawMsg.startsWith("[IMAGE:") -> "🖼️ صورة مرفقة من العميل"
                            rawMsg.isNotBlank() -> rawMsg
                            else -> "استفسار جديد من العميل"
                        }
                        
                        // Both ids must be present and equal. A message with no receiver, or one
                        // read while no user is loaded, counts as unassigned.
                        val isAssignedToMe = msg.receiverId != null && myId != null && msg.receiverId == myId
                        
                        notificationHelper.showCustomerInquiryNotification(
                            sessionId = msg.sessionId,
                            customerName = customerName,
                            messageText = safeMsg,
                            isAssignedToMe = isAssignedToMe
                        )
                    }
                }
            }

            launch {
                webSocketManager.newSessionsFlow.collect { session ->
                    val myUser = sessionManager.currentUser.value
                    val myId = myUser?.id
                    val customerName = session.displayCustomerName
                    // If no user is loaded, myId is null and a session with an admin is treated as
                    // unassigned.
                    val isAssignedToMe = session.adminId != null && session.adminId == myId
                    
                    // The text depends only on whether the session's admin is the current user.
                    val msg = if (isAssignedToMe) {
                        "العميل في جلستك يطلب متابعة استفساره"
                    } else {
                        "طلب محادثة واستفسار فوري جديد من متجر NOVAREX"
                    }
                    
                    notificationHelper.showCustomerInquiryNotification(
                        sessionId = session.id, 
                        customerName = customerName,
                        messageText = msg,
                        isAssignedToMe = isAssignedToMe
                    )
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start command reconnects when logged in, including a restart after START_STICKY
        // recreated the service.
        if (sessionManager.isUserLoggedIn.value) {
            webSocketManager.connect()
        }

        // The null-safe check also covers the null intent that a sticky restart delivers.
        if (intent?.action == "com.peldatix.admin.ACTION_REJECT_CALL") {
            // A missing extra reads as 0. The alert is still cleared, but no signal is sent for
            // ids of 0 or below.
            val sessionId = intent.getLongExtra("EXTRA_CALL_SESSION_ID", 0L)
            callTimeoutJob?.cancel()
            notificationHelper.cancelCallAlert()

            
            if (sessionId > 0) {
                serviceScope.launch {
                    val mySignalUser = sessionManager.currentUser.value
                    val resolvedStaffId = mySignalUser?.id?.toString() ?: "1"
                    val resolvedDisplayName = listOfNotNull(mySignalUser?.firstName, mySignalUser?.lastName)
                        .joinToString(" ").trim().ifBlank { "الدعم الفني" }

                    val rejectSignal = ChatSignal(
                        type = "CALL_REJECTED",
                        sessionId = sessionId,
                        senderId = "staff_${resolvedStaffId}",
                        senderName = resolvedDisplayName
                    )
                    webSocketManager.sendSignal(rejectSignal)
                }
            }
        }

        // Asks the system to recreate the service after it is killed for memory.
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)

        // Schedule a restart if user is logged in
        if (sessionManager.isUserLoggedIn.value) {
            try {
                val restartServiceIntent = Intent(applicationContext, SupportCallService::class.java).apply {
                    `package` = packageName
                }
                // FLAG_ONE_SHOT lets the pending intent fire once. FLAG_IMMUTABLE is required when
                // targeting S and later. From a background alarm only a foreground start is allowed.
                val restartServicePendingIntent = PendingIntent.getForegroundService(
                    applicationContext, 1001, restartServiceIntent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
                val alarmService = getSystemService(Context.ALARM_SERVICE) as? AlarmManager
                // ELAPSED_REALTIME_WAKEUP can wake the device and fires about one second after the
                // task is removed.
                alarmService?.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 1000,
                    restartServicePendingIntent
                )
            } catch (e: Exception) {
                // Any failure to build or schedule the alarm is only printed, and no restart
                // happens.
                e.printStackTrace()
            }
        }
    }

    /**
     * Only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        // Cancels all collectors and any pending ring timeout, so no late CALL_REJECTED is sent
        // after destruction.
        serviceScope.cancel()
    }
}
