/*
 * Binds a comment to the mute callback so that calling it mutes that comment's author by user id.
 */
package com.peldatix.admin.presentation.live

import com.peldatix.admin.domain.model.LiveComment

internal class MuteCommentAction(
    private val onMuteUser: (Long) -> Unit,
    private val comment: LiveComment
) : () -> Unit {
    override fun invoke() {
        onMuteUser(comment.userId)
    }
}
