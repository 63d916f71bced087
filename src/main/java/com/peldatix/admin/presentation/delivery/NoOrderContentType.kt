package com.peldatix.admin.presentation.delivery

import com.peldatix.admin.data.remote.OrderResponse

// Every order item shares the same (null) content type.
internal object NoOrderContentType : Function1<OrderResponse, Any?> {
    /**
     * A constant null lets the lazy list reuse any order row's composition.
     */
    override fun invoke(item: OrderResponse): Any? = null
}
