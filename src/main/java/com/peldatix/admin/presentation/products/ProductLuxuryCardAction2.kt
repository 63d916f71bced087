package com.peldatix.admin.presentation.products

/**
 * Invoking this has no effect.
 */
internal class ProductLuxuryCardAction2 : Function0<Unit> {
    override fun invoke() {
    }
}
