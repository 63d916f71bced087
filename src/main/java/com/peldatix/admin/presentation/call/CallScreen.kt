package com.peldatix.admin.presentation.call

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun CallScreen(
    activity: CallActivity,
    callState: MutableState<String>,
    isVideoOff: MutableState<Boolean>,
    isMuted: MutableState<Boolean>,
    isSpeakerOn: MutableState<Boolean>,
    callDuration: MutableState<Int>
) {
    // Only the exact string "INCOMING" shows the incoming view; every other state, including
    // unknown ones, shows the active call.
    if (callState.value == "INCOMING") {
        IncomingCallView(
            activity.callerName,
            activity.sessionId,
            activity.isVideoCall,
            { activity.acceptCall() },
            { activity.declineCall() }
        )
    } else {
        // Passes state values, not holders, so a change to any of them recomposes this screen.
        // Surface views are handed to the WebRTC manager as they are created.
        ActiveCallView(
            activity.callerName,
            activity.isVideoCall,
            isVideoOff.value,
            isMuted.value,
            isSpeakerOn.value,
            callDuration.value,
            { activity.toggleMute() },
            { activity.toggleVideo() },
            { activity.webRtcManager.switchCamera() },
            { activity.toggleSpeaker() },
            { activity.endCall() },
            { activity.webRtcManager.initRemoteSurfaceView(it) },
            { activity.webRtcManager.initLocalSurfaceView(it) },
            isCalling = callState.value == "CALLING"
        )
    }
}
