package com.peldatix.admin.presentation.live

import com.peldatix.admin.domain.model.LiveComment

/**
 * Every comment gets the same null content type, so all rows share one reuse pool.
 */
internal object NullContentType : (LiveComment) -> Any? {
    override fun invoke(it: LiveComment): Any? = null
}
