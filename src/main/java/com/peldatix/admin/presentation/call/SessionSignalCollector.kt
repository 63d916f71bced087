package com.peldatix.admin.presentation.call

import com.peldatix.admin.domain.model.ChatSignal
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes each signal from the observed flow to the activity's handleSignal, in emission order.
 */
internal class SessionSignalCollector(
    private val activity: CallActivity
) : FlowCollector<ChatSignal> {
    override suspend fun emit(value: ChatSignal) {
        activity.handleSignal(signal = value)
    }
}
