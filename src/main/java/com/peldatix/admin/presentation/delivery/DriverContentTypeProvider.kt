/*
 * Maps a list position to a content type by applying the per-driver function to that driver.
 */
package com.peldatix.admin.presentation.delivery

import com.peldatix.admin.domain.model.DeliveryDriver

internal class DriverContentTypeProvider(
    private val contentType: Function1<DeliveryDriver, Any?>,
    private val items: List<DeliveryDriver>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
