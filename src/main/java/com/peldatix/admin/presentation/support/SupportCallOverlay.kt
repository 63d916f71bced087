/*
 * Draws the support call layer from the view model's uiState and returns without drawing anything
 * while none of the three call flags is set. An active call passes the call state, together with
 * the view model's control and renderer-attach methods, to ActiveCallView. A ringing call passes
 * accept and reject to IncomingCallView. Otherwise it draws its own outgoing screen with the
 * customer's initial and an end button. The flags are checked in that order, so an active call
 * hides the ringing and outgoing views even if their flags are still set.
 */
package com.peldatix.admin.presentation.support

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peldatix.admin.presentation.call.ActiveCallView
import com.peldatix.admin.presentation.call.CallRoundButton
import com.peldatix.admin.presentation.call.IncomingCallView
import com.peldatix.admin.presentation.theme.PeldatixDanger
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixSlate
import com.peldatix.admin.presentation.theme.PeldatixWhite

/**
 * The support call over whatever screen is open: ringing (accept / reject), calling the customer,
 * or the active call with its controls and renderers. Nothing shows while there is no call.
 */
@Composable
fun SupportCallOverlay(viewModel: SupportInboxViewModel) {
    // Collecting the state makes the overlay recompose on each uiState change, so it appears and
    // disappears as the call flags flip.
    val state by viewModel.uiState.collectAsState()
    // The early return keeps the full-screen Surface out of composition altogether, so nothing
    // covers the screen beneath between calls.
    if (!state.isIncomingCall && !state.isOutgoingCall && !state.isCallActive) return

    Surface(modifier = Modifier.fillMaxSize(), color = Color(0xFF0F172A)) {
        when {
            // Active takes precedence over ringing and calling out; the method references wire
            // each control straight to the view model, with no state held here.
            state.isCallActive -> ActiveCallView(
                state.callingCustomerName,
                state.isVideoCall,
                state.isVideoOff,
                state.isMuted,
                state.isSpeakerphoneOn,
                state.callDurationSeconds,
                viewModel::toggleMute,
                viewModel::toggleVideo,
                viewModel::switchCamera,
                viewModel::toggleSpeakerphone,
                viewModel::endCall,
                viewModel::attachRemoteRenderer,
                viewModel::attachLocalRenderer
            )
            state.isIncomingCall -> IncomingCallView(
                state.callingCustomerName,
                state.activeCallSessionId ?: 0L,
                state.isVideoCall,
                viewModel::acceptCall,
                viewModel::rejectCall
            )
            else -> Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // Only the outgoing case reaches this branch: the early return rules out all three
                // flags being false, and the two cases above take active and incoming.
                Box(Modifier.size(112.dp).background(PeldatixGold, CircleShape), contentAlignment = Alignment.Center) {
                    // Leading spaces are trimmed before the first character is taken, so "
                    // Customer" gives "C"; a blank name falls back to a fixed question-mark glyph.
                    Text(
                        state.callingCustomerName.trim().take(1).ifEmpty { "؟" },
                        color = PeldatixDarkCharcoal,
                        style = MaterialTheme.typography.displayMedium,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(Modifier.height(20.dp))
                Text(state.callingCustomerName, color = PeldatixWhite, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                // The status line differs only by whether the call being placed is a video call.
                Text(
                    if (state.isVideoCall) "جارٍ الاتصال بمكالمة فيديو..." else "جارٍ الاتصال...",
                    color = PeldatixSlate
                )
                Spacer(Modifier.height(48.dp))
                // Cancelling an unanswered outgoing call uses the same endCall as hanging up an
                // active one.
                CallRoundButton(Icons.Filled.CallEnd, "إنهاء", PeldatixDanger, viewModel::endCall)
            }
        }
    }
}
