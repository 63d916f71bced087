/*
 * Wraps a permission launcher as a no-argument function so each call requests camera access from
 * the user.
 */
package com.peldatix.admin.presentation.photosphere

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher

class PhotosphereCameraPermissionAction
    (private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>) : () -> Unit {
    override fun invoke() {
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }
}
