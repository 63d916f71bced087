/*
 * Turns a list position into a key by applying the key function to that order.
 */
package com.peldatix.admin.presentation.delivery

import com.peldatix.admin.data.remote.OrderResponse

internal class OrderKeyProvider(private val key: Function1<OrderResponse, Any>, private val items: List<OrderResponse>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
