package com.peldatix.admin.presentation.call

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf

/**
 * CallScreen on the plain values CallActivityOnCreateContent reads from the activity; each value
 * is handed on in its own holder, so any change recomposes CallScreen.
 */
@Composable
internal fun CallActivityCallContent(
    activity: CallActivity,
    callState: String,
    isVideoOff: Boolean,
    isMuted: Boolean,
    isSpeakerOn: Boolean,
    callDurationSeconds: Int
) {
    CallScreen(
        activity,
        mutableStateOf(callState),
        mutableStateOf(isVideoOff),
        mutableStateOf(isMuted),
        mutableStateOf(isSpeakerOn),
        mutableStateOf(callDurationSeconds)
    )
}
