/*
 * Creates the camera preview view on demand, wiring each new PreviewView to the shared camera
 * controller and publishing it through the given state holder.
 */
package com.peldatix.admin.presentation.photosphere

import android.content.Context
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableState

class PhotospherePreviewFactory(
    private val cameraController: LifecycleCameraController,
    private val previewViewInstance: MutableState<PreviewView?>
) : (Context) -> PreviewView {
    override fun invoke(context: Context): PreviewView {
        return PreviewView(context).apply {
            // COMPATIBLE draws through a TextureView, and FILL_CENTER fills the view and crops any
            // overflow, keeping the frame centred.
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
            scaleType = PreviewView.ScaleType.FILL_CENTER
            controller = cameraController
            previewViewInstance.value = this
        }
    }
}
