package com.peldatix.admin.core.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.peldatix.admin.MainActivity
import com.peldatix.admin.R
import com.peldatix.admin.presentation.call.CallActivity
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * All of the app's notifications: chat and order alerts, the ringing call alert with its ringtone,
 * customer inquiries and the support service's ongoing notification. Provided as a singleton by
 * NotificationModule.
 */
class NotificationHelper(private val context: Context) {

    companion object {
        private const val TAG = "NotificationHelper"

        private const val CHANNEL_SUPPORT_CHAT = "support_chat"
        private const val CHANNEL_ORDERS = "orders"
        private const val CHANNEL_CALLS = "incoming_calls"
        private const val CHANNEL_SERVICE = "support_service"

        private const val ACTION_REJECT_CALL = "com.peldatix.admin.ACTION_REJECT_CALL"

        private const val CALL_NOTIFICATION_ID = 2000
        private const val INQUIRY_NOTIFICATION_ID = 3000

        private val nextNotificationId = AtomicInteger(4000)

        /** Set while a call screen is open on this device, so the service does not ring over it. */
        @Volatile
        private var callActiveOnDevice = false

        fun setCallActiveOnDevice(active: Boolean) {
            callActiveOnDevice = active
        }

        fun isCallActiveOnDevice(): Boolean = callActiveOnDevice
    }

    private val notificationManager = NotificationManagerCompat.from(context)
    private var ringtone: Ringtone? = null

    /** True from a call alert until it is cancelled: the call is still unanswered on this device. */
    private val callAlertShowing = AtomicBoolean(false)

    init {
        notificationManager.createNotificationChannels(
            listOf(
                NotificationChannel(CHANNEL_SUPPORT_CHAT, "المحادثات والدعم", NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel(CHANNEL_ORDERS, "الطلبات والمدفوعات", NotificationManager.IMPORTANCE_HIGH),
                // The ringtone is played by this class in a loop, so the channel itself stays silent.
                NotificationChannel(CHANNEL_CALLS, "المكالمات الواردة", NotificationManager.IMPORTANCE_HIGH).apply {
                    setSound(null, null)
                },
                NotificationChannel(CHANNEL_SERVICE, "خدمة الاتصال", NotificationManager.IMPORTANCE_LOW)
            )
        )
    }

    private fun mainActivityIntent(): Intent = Intent(context, MainActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
    }

    /** Request codes: 0 plain app opening, CALL_NOTIFICATION_ID the call alert, above 3000 per session. */
    private fun activityPendingIntent(requestCode: Int, intent: Intent): PendingIntent =
        PendingIntent.getActivity(
            context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    /** Posting needs POST_NOTIFICATIONS from Android 13; without it the alert is only logged. */
    private fun post(tag: String?, id: Int, notification: Notification) {
        try {
            notificationManager.notify(tag, id, notification)
        } catch (e: SecurityException) {
            Log.w(TAG, "Notification not posted: ${e.message}")
        }
    }

    fun showNotification(title: String, message: String, channelId: String) {
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(activityPendingIntent(0, mainActivityIntent()))
            .build()
        post(null, nextNotificationId.incrementAndGet(), notification)
    }

    /**
     * Rings until cancelled. The full-screen intent opens CallActivity in incoming mode; Accept opens
     * MainActivity, which answers in the app; Decline asks SupportCallService to reject the call.
     */
    fun showIncomingCallAlert(callerName: String, isVideo: Boolean, sessionId: Long) {
        val callScreenIntent = Intent(context, CallActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("EXTRA_CALL_SESSION_ID", sessionId)
            putExtra("EXTRA_CALLER_NAME", callerName)
            putExtra("EXTRA_IS_VIDEO", isVideo)
            putExtra("EXTRA_AUTO_ACCEPT", false)
            putExtra("EXTRA_IS_OUTGOING", false)
        }
        val acceptIntent = mainActivityIntent().apply {
            putExtra("EXTRA_INCOMING_CALL", true)
            putExtra("EXTRA_CALL_SESSION_ID", sessionId)
            putExtra("EXTRA_IS_VIDEO", isVideo)
            putExtra("EXTRA_CALLER_NAME", callerName)
            putExtra("EXTRA_AUTO_ACCEPT", true)
        }
        val declineIntent = Intent(context, SupportCallService::class.java).apply {
            action = ACTION_REJECT_CALL
            putExtra("EXTRA_CALL_SESSION_ID", sessionId)
        }

        val callScreen = activityPendingIntent(CALL_NOTIFICATION_ID, callScreenIntent)
        val notification = NotificationCompat.Builder(context, CHANNEL_CALLS)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(if (isVideo) "مكالمة فيديو واردة" else "مكالمة صوتية واردة")
            .setContentText(callerName)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setOngoing(true)
            .setContentIntent(callScreen)
            .setFullScreenIntent(callScreen, true)
            .addAction(
                0, "رفض",
                PendingIntent.getService(
                    context, CALL_NOTIFICATION_ID, declineIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            .addAction(0, "قبول", activityPendingIntent(CALL_NOTIFICATION_ID, acceptIntent))
            .build()

        callAlertShowing.set(true)
        post(null, CALL_NOTIFICATION_ID, notification)
        playRingtone()
    }

    @Synchronized
    private fun playRingtone() {
        stopRingtone()
        try {
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            ringtone = RingtoneManager.getRingtone(context, uri)?.apply {
                audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    isLooping = true
                }
                play()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Ringtone unavailable: ${e.message}")
        }
    }

    @Synchronized
    fun stopRingtone() {
        try {
            ringtone?.stop()
        } catch (e: Exception) {
            Log.w(TAG, "Ringtone stop failed: ${e.message}")
        }
        ringtone = null
    }

    /**
     * True when a call alert was showing: only the first of the in-app inbox and SupportCallService
     * to time a call out takes it down, and so only that one sends CALL_REJECTED.
     */
    fun cancelCallAlert(): Boolean {
        stopRingtone()
        notificationManager.cancel(CALL_NOTIFICATION_ID)
        return callAlertShowing.getAndSet(false)
    }

    /** The ongoing notification SupportCallService runs under in the foreground. */
    fun buildServiceNotification(): Notification =
        NotificationCompat.Builder(context, CHANNEL_SERVICE)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.applicationInfo.loadLabel(context.packageManager))
            .setContentText("متصل لاستقبال المحادثات والمكالمات")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .setContentIntent(activityPendingIntent(0, mainActivityIntent()))
            .build()

    /** One notification per session, replaced by the next message; a tap opens that session. */
    fun showCustomerInquiryNotification(
        sessionId: Long,
        customerName: String,
        messageText: String,
        isAssignedToMe: Boolean
    ) {
        val openSession = mainActivityIntent().apply {
            putExtra("EXTRA_OPEN_SESSION_ID", sessionId)
            putExtra("EXTRA_CUSTOMER_NAME", customerName)
        }
        val title = if (isAssignedToMe) "عميلك: $customerName" else "استفسار جديد: $customerName"
        val notification = NotificationCompat.Builder(context, CHANNEL_SUPPORT_CHAT)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(messageText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageText))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .setContentIntent(activityPendingIntent((INQUIRY_NOTIFICATION_ID + sessionId).toInt(), openSession))
            .build()
        post("inquiry_$sessionId", INQUIRY_NOTIFICATION_ID, notification)
    }
}
