/*
 * Adapts an activity-result launcher into a no-argument function that opens a picker filtered to
 * any video type.
 */
package com.peldatix.admin.presentation.products

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

internal class LaunchVideoPicker(
    private val videoPicker: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() = videoPicker.launch("video/*")
}
