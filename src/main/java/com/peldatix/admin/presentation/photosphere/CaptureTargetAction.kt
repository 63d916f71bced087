/*
 * Captures one target: it first sets the view model's orientation to the target's stored azimuth
 * and pitch, then hands over the live preview frame.
 */
package com.peldatix.admin.presentation.photosphere

import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableState
import com.peldatix.admin.domain.model.PhotosphereTarget

internal class CaptureTargetAction(private val viewModel: PhotosphereScannerViewModel, private val target: PhotosphereTarget, private val previewViewInstance: MutableState<PreviewView?>) : () -> Unit {
    override fun invoke() {
        viewModel.setDirectOrientation(target.targetAzimuth, target.targetPitch)
        // This is null when no PreviewView is attached yet, and the null is still passed on.
        val bitmap = previewViewInstance.value?.bitmap
        viewModel.captureTargetDirectly(target.id, bitmap)
    }
}
