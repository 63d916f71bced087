package com.peldatix.admin.presentation.photosphere

// Preview mode toggle
class PreviewModeToggle(
    private val viewModel: PhotosphereScannerViewModel
) {
    operator fun invoke() = togglePreview()

    /**
     * Always passes true. The toggle keeps no state of its own.
     */
    private fun togglePreview() = viewModel.togglePreviewMode(true)
}
