package com.peldatix.admin.presentation.products

import kotlin.jvm.functions.Function1

/**
 * Always returns null, whatever value it is given.
 */
internal object NullItemKey : Function1<Any?, Void?> {
    override operator fun invoke(value: Any?): Void? = null
}
