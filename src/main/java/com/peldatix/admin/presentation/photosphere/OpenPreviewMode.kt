package com.peldatix.admin.presentation.photosphere

// Switches to preview mode
class OpenPreviewMode(
    private val viewModel: PhotosphereScannerViewModel
) {
    operator fun invoke() = openPreview()

    /**
     * Always passes true. It keeps no state of its own.
     */
    private fun openPreview() = viewModel.togglePreviewMode(true)
}
