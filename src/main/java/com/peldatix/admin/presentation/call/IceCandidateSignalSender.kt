/*
 * Wraps one ChatSignal so that invoking the instance forwards it through the activity's
 * webSocketManager.
 */
package com.peldatix.admin.presentation.call

import com.peldatix.admin.domain.model.ChatSignal

internal class IceCandidateSignalSender(
    private val activity: CallActivity,
    private val iceSignal: ChatSignal
) {
    suspend operator fun invoke() {
        activity.webSocketManager.sendSignal(iceSignal)
    }
}
