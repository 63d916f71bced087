package com.peldatix.admin.presentation.call

import com.peldatix.admin.domain.model.ChatSignal
import kotlinx.coroutines.flow.FlowCollector

/**
 * Same routing as SessionSignalCollector: every emitted signal goes to handleSignal.
 */
internal class GlobalSignalCollector(
    private val activity: CallActivity
) : FlowCollector<ChatSignal> {
    override suspend fun emit(value: ChatSignal) {
        activity.handleSignal(signal = value)
    }
}
