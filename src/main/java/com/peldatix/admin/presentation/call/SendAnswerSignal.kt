package com.peldatix.admin.presentation.call

import com.peldatix.admin.domain.model.ChatSignal

/**
 * Hands the answer to the web socket manager, which delivers it to the caller.
 */
internal suspend fun CallActivity.sendAnswerSignal(answerSignal: ChatSignal) {
    webSocketManager.sendSignal(answerSignal)
}
