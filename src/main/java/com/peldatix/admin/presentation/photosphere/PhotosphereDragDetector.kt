package com.peldatix.admin.presentation.photosphere

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectPhotosphereDrag(viewModel: PhotosphereScannerViewModel) {
    // Consuming each change keeps enclosing gesture handlers from also acting on the drag.
    detectDragGestures { change, dragAmount ->
        change.consume()

        // Drag distance is damped before it is applied to the orientation
        viewModel.updateManualOrientation(
            dragAmount.x * 0.4f,
            -dragAmount.y * 0.4f
        )
    }
}
