/*
 * Chooses what the product dialog's submit button shows: a spinner while submitting, otherwise
 * text whose wording depends on whether an existing product is being edited.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldatix.admin.data.remote.ProductResponse
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal

/**
 * Content for the dialog's submit button. The RowScope receiver lets the label be called inside a
 * button's row content.
 */
@Composable
fun RowScope.ProductFormDialogSubmitLabel(
    isSubmitting: Boolean,
    editingProduct: ProductResponse?
) {
    // Submitting takes priority over edit mode, so the spinner replaces the text whether or not a
    // product is being edited.
    if (isSubmitting) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = PeldatixDarkCharcoal
        )
    } else {
        // A non-null editingProduct selects the edit wording; null means a new product and selects
        // the publish wording.
        Text(
            if (editingProduct != null) "✨ حفظ التعديلات" else "✨ نشر المنتج في المتجر",
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}
