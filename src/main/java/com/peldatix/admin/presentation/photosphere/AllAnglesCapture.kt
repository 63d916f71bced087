package com.peldatix.admin.presentation.photosphere

import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableState

// Captures every angle from the current preview frame
class AllAnglesCapture(
    private val viewModel: PhotosphereScannerViewModel,
    private val previewViewState: MutableState<PreviewView?>
) {
    /**
     * The preview bitmap is read at call time, so each call passes whatever frame the view shows
     * then.
     */
    operator fun invoke() = captureAllAngles()

    private fun captureAllAngles() {
        // The view model is called even when no preview frame is available
        viewModel.captureAllAnglesRapidly(previewViewState.value?.bitmap)
    }
}
