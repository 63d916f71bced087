package com.peldatix.admin.presentation.live

object NullContentType : Function1<Any?, Nothing?> {
    /**
     * Every item gets the same null content type, so all rows share one reuse pool.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
