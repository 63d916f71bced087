/*
 * Holds a single ChatSignal; calling the instance from a coroutine sends it via the activity's
 * webSocketManager.
 */
package com.peldatix.admin.presentation.call

import com.peldatix.admin.domain.model.ChatSignal

internal class OutgoingCallSignalSender(
    private val activity: CallActivity,
    private val callSignal: ChatSignal
) {
    suspend operator fun invoke() {
        activity.webSocketManager.sendSignal(callSignal)
    }
}
