/*
 * Lays out a scrolling column of cards from SettingsViewModel: the user card, two connection rows
 * fed by stompConnected and ioConnected, a fingerprint switch, the build's version and a sign-out
 * button. The user and both connection flags are collected as state, so those cards redraw when
 * they change. The fingerprint switch works from a local copy that only its own callbacks update.
 */
package com.peldatix.admin.presentation.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel

import com.peldatix.admin.BuildConfig
import com.peldatix.admin.presentation.theme.PeldatixBorder
import com.peldatix.admin.presentation.theme.PeldatixDanger
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixOffWhite
import com.peldatix.admin.presentation.theme.PeldatixSlate
import com.peldatix.admin.presentation.theme.PeldatixSuccess
import com.peldatix.admin.presentation.theme.PeldatixWhite

/**
 * The signed-in user, the state of both realtime links, fingerprint registration, the app
 * version and sign-out. [onLogout] does the signing out; the scaffold then shows the sign-in
 * screen.
 */
@Composable
fun SettingsScreen(
    onLogout: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    // The State object is kept here, not its value. collectAsState returns the same State across
    // recompositions, so remember keyed on it builds cardContent once. This function never reads
    // the user itself.
    val currentUser = viewModel.currentUser.collectAsState()
    // Each flag is collected separately, so a change in either link redraws its row.
    val stompConnected by viewModel.stompConnected.collectAsState()
    val ioConnected by viewModel.ioConnected.collectAsState()
    // isBiometricEnabled is a plain property, so the switch keeps its own copy.
    var biometricEnabled by remember { mutableStateOf(viewModel.isBiometricEnabled) }
    val cardContent = remember(currentUser) { SettingsScreenCardContent(currentUser) }

    // The top bar is the shared settingsTopBar lambda, so the same instance is passed on every
    // recomposition.
    Scaffold(topBar = settingsTopBar, containerColor = PeldatixOffWhite) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The user card's content comes entirely from cardContent, called in the card's
            // ColumnScope.
            SettingsCard {
                with(cardContent) { Content() }
            }

            SettingsCard {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("REALTIME LINKS", color = PeldatixSlate, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                    LinkStatusRow("Support channel (STOMP)", stompConnected)
                    LinkStatusRow("Live events (Socket.IO)", ioConnected)
                }
            }

            SettingsCard {
                Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Fingerprint, null, tint = PeldatixGold, modifier = Modifier.size(24.dp))
                    Column(Modifier.padding(start = 12.dp).weight(1f)) {
                        Text("Fingerprint sign-in", fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = PeldatixDarkCharcoal)
                        Text("Register this device for fingerprint sign-in", fontSize = 11.sp, color = PeldatixSlate)
                    }
                    Switch(
                        checked = biometricEnabled,
                        onCheckedChange = { checked ->
                            if (checked) {
                                // Switching on does not set the switch directly. It stays off
                                // until registerBiometricOnServer calls back, and then takes
                                // whatever enabled value the callback reports.
                                viewModel.registerBiometricOnServer { enabled -> biometricEnabled = enabled }
                            } else {
                                // Switching off stays on the device: the view-model property and
                                // the switch's copy are both set to false, and no server method is
                                // called here.
                                viewModel.isBiometricEnabled = false
                                biometricEnabled = false
                            }
                        },
                        colors = SwitchDefaults.colors(checkedTrackColor = PeldatixGold)
                    )
                }
            }

            SettingsCard {
                Row(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                    Text("App version", fontSize = 13.sp, color = PeldatixDarkCharcoal, modifier = Modifier.weight(1f))
                    // Both values come from the generated BuildConfig, so they change only with a
                    // new build.
                    Text("${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})", fontSize = 13.sp, color = PeldatixSlate)
                }
            }

            // The button only calls onLogout. Signing out is left to the caller.
            Button(
                onClick = onLogout,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PeldatixDanger, contentColor = PeldatixWhite)
            ) {
                Icon(Icons.Default.Logout, null, modifier = Modifier.size(18.dp))
                Text("Sign out", modifier = Modifier.padding(start = 8.dp), fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Card's content lambda already runs in a ColumnScope, so callers can use column modifiers such as
 * weight inside it.
 */
@Composable
private fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = PeldatixWhite),
        border = BorderStroke(1.dp, PeldatixBorder),
        content = content
    )
}

/**
 * The dot and the status word share one colour, chosen from the connected flag.
 */
@Composable
private fun LinkStatusRow(label: String, connected: Boolean) {
    val statusColor = if (connected) PeldatixSuccess else PeldatixDanger
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(statusColor))
        Text(label, fontSize = 13.sp, color = PeldatixDarkCharcoal, modifier = Modifier.padding(start = 8.dp).weight(1f))
        Text(if (connected) "Connected" else "Disconnected", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = statusColor)
    }
}
