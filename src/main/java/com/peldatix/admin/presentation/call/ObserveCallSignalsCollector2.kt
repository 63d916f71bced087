package com.peldatix.admin.presentation.call

import com.peldatix.admin.domain.model.ChatSignal
import kotlinx.coroutines.flow.FlowCollector

/**
 * Same routing as CallActivityCollector1: every emitted signal goes to handleSignal.
 */
internal class CallActivityCollector2(
    private val activity: CallActivity
) : FlowCollector<ChatSignal> {
    override suspend fun emit(value: ChatSignal) {
        activity.handleSignal(signal = value)
    }
}
