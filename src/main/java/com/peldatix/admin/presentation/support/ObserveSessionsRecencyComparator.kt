package com.peldatix.admin.presentation.support

import com.peldatix.admin.domain.model.ChatSession
import com.peldatix.admin.domain.model.parseTimestamp

/**
 * Ties on the primary comparator break newest first, using createdAt when lastActive is null.
 */
class ObserveSessionsRecencyComparator<T>(private val primary: kotlin.Comparator<Any?>) : kotlin.Comparator<Any?> { override fun compare(a: Any?, b: Any?): Int { var previousCompare = primary.compare(a, b); if (previousCompare == 0) previousCompare = compareValues(parseTimestamp((b as ChatSession).lastActive ?: b.createdAt), parseTimestamp((a as ChatSession).lastActive ?: a.createdAt)); return previousCompare  } }
