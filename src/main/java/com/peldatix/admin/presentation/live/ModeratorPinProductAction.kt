/*
 * Turns a product into a no-argument callback that, when invoked, sends its id to onPinProduct.
 */
package com.peldatix.admin.presentation.live

import com.peldatix.admin.data.remote.ProductResponse

internal class ModeratorPinProductAction(
    private val onPinProduct: (Long) -> Unit,
    private val product: ProductResponse
) : () -> Unit {
    override fun invoke() = onPinProduct(product.id)
}
