/*
 * Receives the URL of an uploaded video and stores it as the form's current video URL.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.runtime.MutableState

internal class ProductFormDialogVideoUploaded(private val videoUrlState: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(uploadedUrl: String) {
        // Each call replaces the previous URL, so the form holds at most one video.
        videoUrlState.value = uploadedUrl
    }
}
