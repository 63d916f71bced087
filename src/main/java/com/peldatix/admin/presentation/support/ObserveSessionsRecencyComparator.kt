/*
 * Sorts chat sessions by a primary comparator first, then by most recent activity.
 */
package com.peldatix.admin.presentation.support

import com.peldatix.admin.domain.model.ChatSession
import com.peldatix.admin.domain.model.parseTimestamp

/**
 * Ties compare b against a on lastActive, or createdAt when that is null, so the more recent
 * session comes first.
 */
class ObserveSessionsRecencyComparator(private val primary: Comparator<ChatSession>) : Comparator<ChatSession> { override fun compare(a: ChatSession, b: ChatSession): Int { var previousCompare = primary.compare(a, b); if (previousCompare == 0) previousCompare = compareValues(parseTimestamp(b.lastActive ?: b.createdAt), parseTimestamp(a.lastActive ?: a.createdAt)); return previousCompare  } }
