/*
 * Upserts one session into the view model's UI state by id, replacing a listed entry or prepending
 * a new one, then re-sorts the list review-first and newest next.
 */
package com.peldatix.admin.presentation.support

import com.peldatix.admin.domain.model.ChatSession

class SessionListUpdater(private val viewModel: SupportInboxViewModel) {
    fun update(newSession: ChatSession) {
        val existing = viewModel._uiState.value.sessions.find { it.id == newSession.id }
        val updatedList = if (existing != null) {
            viewModel._uiState.value.sessions.map { if (it.id == newSession.id) newSession else it }
        } else {
            listOf(newSession) + viewModel._uiState.value.sessions
        }
        // A prepended session then moves to wherever this sort places it.
        viewModel._uiState.value = viewModel._uiState.value.copy(
            sessions = updatedList.sortedWith(
                ObserveSessionsRecencyComparator(ObserveSessionsReviewComparator())
            )
        )
    }
}
