/*
 * Click callback that removes the entry at its fixed index from the observable image list, which
 * triggers recomposition.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.runtime.snapshots.SnapshotStateList

class RemoveImageAction(
    private val imagesList: SnapshotStateList<String>,
    private val idx: Int
) : () -> Unit {
    override fun invoke() {
        imagesList.removeAt(idx)
    }
}
