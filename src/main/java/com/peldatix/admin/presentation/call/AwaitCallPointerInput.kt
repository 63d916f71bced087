package com.peldatix.admin.presentation.call

import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * The body is empty, so this returns at once without consuming any pointer events.
 */
private suspend fun PointerInputScope.awaitCallPointerInput() {
}
