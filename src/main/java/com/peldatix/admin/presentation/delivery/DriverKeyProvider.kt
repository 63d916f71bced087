/*
 * Turns a list position into a key by applying the key function to the driver there.
 */
package com.peldatix.admin.presentation.delivery

import com.peldatix.admin.domain.model.DeliveryDriver

internal class DriverKeyProvider(
    private val key: Function1<DeliveryDriver, Any>,
    private val items: List<DeliveryDriver>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
