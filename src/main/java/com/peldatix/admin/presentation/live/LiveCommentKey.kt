/*
 * Returns a live comment's id as its key through one shared function object.
 */
package com.peldatix.admin.presentation.live

import com.peldatix.admin.domain.model.LiveComment

internal object LiveCommentKey : Function1<LiveComment, Any> {
    override fun invoke(comment: LiveComment): Any {
        return comment.id
    }
}
