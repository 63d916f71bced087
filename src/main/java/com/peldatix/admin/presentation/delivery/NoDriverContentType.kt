package com.peldatix.admin.presentation.delivery

import com.peldatix.admin.domain.model.DeliveryDriver

// Every driver item shares the same (null) content type.
internal object NoDriverContentType :
    Function1<DeliveryDriver, Any?> {
    /**
     * A constant null lets the lazy list reuse any driver row's composition.
     */
    override fun invoke(driver: DeliveryDriver): Any? = null
}
