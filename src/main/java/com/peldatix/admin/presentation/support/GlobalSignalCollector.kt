package com.peldatix.admin.presentation.support

import com.peldatix.admin.domain.model.ChatSignal
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes every signal to handleSignal unchanged, the same as SessionSignalCollector.
 */
class GlobalSignalCollector(private val viewModel: SupportInboxViewModel) : FlowCollector<ChatSignal> {
    override suspend fun emit(signal: ChatSignal) {
        viewModel.handleSignal(signal)
    }
}
