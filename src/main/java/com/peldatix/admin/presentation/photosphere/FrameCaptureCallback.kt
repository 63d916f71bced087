/*
 * Forwards CameraX capture results to the view model, passing null as the second argument in both
 * the success and error paths.
 */
package com.peldatix.admin.presentation.photosphere

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy

// Hands the captured frame, or null on error, to the view model
class FrameCaptureCallback(
    private val viewModel: PhotosphereScannerViewModel
) : ImageCapture.OnImageCapturedCallback() {

    override fun onCaptureSuccess(image: ImageProxy) {
        // Converted before close, because closing the proxy releases its image buffer.
        image.toBitmap()
            .let { bitmap ->
                image.close()
                viewModel.onFrameCaptured(bitmap, null)
            }
    }

    override fun onError(exception: ImageCaptureException) {
        viewModel.onFrameCaptured(null, null)
    }
}
