/*
 * Fills a lazy list with one row per comment in the UI state, and gives each row a mute callback
 * bound to that comment's user.
 */
package com.peldatix.admin.presentation.live

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember

internal class ModeratorCommentList(
    private val uiState: LivestreamMonitorUiState,
    private val onMuteUser: (Long) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val comments = uiState.comments
        // A null key makes the list identify rows by position; the content type comes from
        // NullContentType through the index adapter.
        lazyColumn.items(count = comments.size, key = null, contentType = CommentContentTypeFunction(NullContentType, comments)) { index ->
            val comment = comments[index]
            // Keep the same mute callback across recompositions for this comment
            val muteAction = remember(onMuteUser, comment) { MuteCommentAction(onMuteUser, comment) }
            CommentRowItem(
                comment = comment,
                onMuteUser = muteAction
            )
        }
    }
}
