/*
 * Builds the call screen: it reads six of the activity's state holders through Compose's getValue
 * delegate, so a change to any of them recomposes this content, and it hands the values to
 * CallActivityCallContent inside a full-screen dark Surface. When isNearEar is true and callState
 * equals "CONNECTED", a black Box declared after the Surface draws over it and consumes all
 * pointer input.
 */
package com.peldatix.admin.presentation.call

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput

@Composable
internal fun CallActivityOnCreateContent(
    activity: CallActivity
) {
    val callState by activity._callState
    val isMuted by activity._isMuted
    val isVideoOff by activity._isVideoOff
    val isSpeakerOn by activity._isSpeakerOn
    val callDurationSeconds by activity._callDurationSeconds
    val isNearEar by activity._isNearEar

    Box(modifier = Modifier.fillMaxSize()) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color(0xFF0F172A)
        ) {
            // Arguments are positional, so their order must match the callee's parameters; note
            // that isVideoOff comes before isMuted here.
            CallActivityCallContent(
                activity,
                callState,
                isVideoOff,
                isMuted,
                isSpeakerOn,
                callDurationSeconds
            )
        }

        // Black overlay that swallows touches while the phone is held to the ear during a call
        if (isNearEar && callState == "CONNECTED") {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .pointerInput(Unit) {
                        awaitPointerEventScope {
                            while (true) {
                                awaitPointerEvent().changes.forEach { it.consume() }
                            }
                        }
                    }
            )
        }
    }
}
