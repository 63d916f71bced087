/*
 * Turns an activity-result launcher into a plain click callback that opens a picker filtered to
 * image MIME types.
 */
package com.peldatix.admin.presentation.products

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

class ImagePickAction(
    private val imagePicker: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    override fun invoke() {
        imagePicker.launch("image/*")
    }
}
