package com.peldatix.admin.presentation.products

/**
 * Invoking this has no effect.
 */
internal class ProductLuxuryCardAction1 : Function0<Unit> {
    override fun invoke() {
    }
}
