package com.peldatix.admin.presentation.photosphere

import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableState

// Capture current preview frame
class CurrentFrameCapture(
    private val viewModel: PhotosphereScannerViewModel,
    private val previewViewState: MutableState<PreviewView?>
) {
    /**
     * The preview bitmap is read at call time, so each call passes whatever frame the view shows
     * then.
     */
    operator fun invoke() = captureFrame()

    private fun captureFrame() {
        // The view model is called even when no preview frame is available
        viewModel.captureAllAnglesRapidly(previewViewState.value?.bitmap)
    }
}
