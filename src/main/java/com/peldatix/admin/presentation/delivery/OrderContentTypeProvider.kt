/*
 * Looks up a content type by position, applying the function to the order at that index.
 */
package com.peldatix.admin.presentation.delivery

import com.peldatix.admin.data.remote.OrderResponse

internal class OrderContentTypeProvider(private val contentType: Function1<OrderResponse, Any?>, private val items: List<OrderResponse>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
