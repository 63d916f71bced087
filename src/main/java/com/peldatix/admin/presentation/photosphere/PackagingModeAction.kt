/*
 * When invoked, switches the view model to the packaging mode held in modeId.
 */
package com.peldatix.admin.presentation.photosphere

internal class PackagingModeAction(private val viewModel: PhotosphereScannerViewModel, private val modeId: String) : () -> Unit {
    override fun invoke() {
        viewModel.setPackagingMode(modeId)
    }
}
