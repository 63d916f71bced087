/*
 * Decides at tap time whether to go live directly or ask for permissions, writing each check into
 * the caller's MutableStates. The same startBroadcast call appears in the screen's launcher
 * callback, so both paths send the same title, description, type and audience.
 */
package com.peldatix.admin.presentation.live

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

/** The permissions a broadcast needs: the camera and the microphone. */
internal val LIVE_PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

/**
 * Goes live when the camera and microphone are granted; otherwise asks for them, and the
 * launcher's result starts the broadcast.
 */
internal fun startLiveBroadcast(
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    context: Context,
    viewModel: LivestreamBroadcastViewModel,
    streamType: MutableState<String>,
    hasCameraPermission: MutableState<Boolean>,
    hasAudioPermission: MutableState<Boolean>,
    streamTitle: MutableState<String>,
    streamDescription: MutableState<String>,
    isGlobal: MutableState<Boolean>,
    selectedCountries: MutableState<Set<String>>,
) {
    // Both flags are refreshed on every call, so a permission revoked in settings since the last
    // check is seen here.
    hasCameraPermission.value = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    hasAudioPermission.value = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    if (hasCameraPermission.value && hasAudioPermission.value) {
        viewModel.startBroadcast(
            title = streamTitle.value,
            description = streamDescription.value,
            type = streamType.value,
            availableCountries = if (isGlobal.value) null else selectedCountries.value.toList()
        )
    } else {
        // Asks for both permissions even if one is already granted; Android prompts only for the
        // missing one.
        permissionLauncher.launch(LIVE_PERMISSIONS)
    }
}
