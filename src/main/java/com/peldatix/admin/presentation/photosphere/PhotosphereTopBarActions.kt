/*
 * Renders the photosphere screen's top-bar icon buttons inside a row. In capture mode, meaning not
 * preview, it shows project deletion, a spirit-level toggle, torch control and a front/back lens
 * switch. The last button is shown in both modes and flips between capture and 3D preview. Torch
 * and lens flags live in caller-owned state and change here together with the camera controller.
 * The view model holds the deletion, level and preview state.
 */
package com.peldatix.admin.presentation.photosphere

import androidx.camera.core.CameraSelector
import androidx.camera.core.TorchState
import androidx.camera.view.LifecycleCameraController
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cached
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.FlashOff
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.ViewInAr
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

@Composable
fun RowScope.PhotosphereTopBarActions(
    uiState: State<PhotosphereUiState>,
    viewModel: PhotosphereScannerViewModel,
    cameraController: LifecycleCameraController,
    isTorchOn: MutableState<Boolean>,
    isBackCamera: MutableState<Boolean>
) {
    val context = LocalContext.current
    // In preview mode every camera-related button is dropped, leaving only the mode toggle.
    if (!uiState.value.isPreviewMode) {
        // The success callback is empty, so the screen takes no step of its own after deletion.
        IconButton(onClick = { viewModel.deletePhotosphereProject(onSuccess = { }) }) {
            Icon(Icons.Default.DeleteForever, null, tint = Color(0xFFFF5252))
        }
        IconButton(onClick = { viewModel.toggleSpiritLevel() }) {
            Icon(
                Icons.Default.Explore,
                "ميزان الاستواء",
                tint = Color(if (uiState.value.showSpiritLevel) 0xFF10B981 else 0xFF94A3B8)
            )
        }
        // The flag flips at the tap. When the request settles, the flag takes the torch's own
        // state, so a camera without a flash unit, which refuses it, shows the torch off.
        IconButton(onClick = {
            isTorchOn.value = !isTorchOn.value
            try {
                // The listener runs on the main thread. A null torch state leaves the flag as the
                // tap set it.
                cameraController.enableTorch(isTorchOn.value).addListener({
                    cameraController.torchState.value?.let { isTorchOn.value = it == TorchState.ON }
                }, ContextCompat.getMainExecutor(context))
            } catch (e: Exception) {
                // If enableTorch throws at once, the flag goes back to its value before the tap.
                isTorchOn.value = !isTorchOn.value
            }
        }) {
            Icon(
                if (isTorchOn.value) Icons.Default.FlashOn else Icons.Default.FlashOff,
                "الفلاش", tint = Color(if (isTorchOn.value) 0xFFFBBF24 else 0xFF94A3B8)
            )
        }
        // Flag and selector change together. For example, a tap while on the back camera sets the
        // flag false and selects the default front lens.
        IconButton(onClick = {
            isBackCamera.value = !isBackCamera.value
            cameraController.cameraSelector = if (isBackCamera.value)
                CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA
        }) { Icon(Icons.Default.Cached, "كاميرا", tint = Color.White) }
    }

    // Passes the negated current mode, so each tap switches between capture and preview.
    IconButton(onClick = { viewModel.togglePreviewMode(!uiState.value.isPreviewMode) }) {
        Icon(
            if (uiState.value.isPreviewMode) Icons.Default.CameraAlt else Icons.Default.ViewInAr,
            "معاينة المجسم 3D", tint = Color(0xFF10B981)
        )
    }
}
