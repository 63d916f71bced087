/*
 * Click handler that passes one fixed product to the view model's pinProduct.
 */
package com.peldatix.admin.presentation.live

import com.peldatix.admin.data.remote.ProductResponse

internal class PinProductAction(
    private val viewModel: LivestreamBroadcastViewModel,
    private val product: ProductResponse
) : () -> Unit {
    override operator fun invoke() {
        viewModel.pinProduct(product)
    }
}
