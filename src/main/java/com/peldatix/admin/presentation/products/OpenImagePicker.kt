package com.peldatix.admin.presentation.products

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class OpenImagePicker(private val imagePicker: ManagedActivityResultLauncher<String, Uri?>) :
    Function0<Unit> {
    override operator fun invoke() {
        // Opens the picker limited to image MIME types of any subtype.
        imagePicker.launch("image/*")
    }
}
