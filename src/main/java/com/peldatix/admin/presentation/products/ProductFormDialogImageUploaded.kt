/*
 * Receives the URL of an uploaded image and appends it to the shared, observable image list.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ProductFormDialogImageUploaded(private val imagesList: SnapshotStateList<String>) : Function1<String, Unit> {
    override fun invoke(uploadedUrl: String) {
        // The URL goes at the end of the list, so upload order is kept and duplicates are not
        // filtered.
        imagesList.add(uploadedUrl)
    }
}
