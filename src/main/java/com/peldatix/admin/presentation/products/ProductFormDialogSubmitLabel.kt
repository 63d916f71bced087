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
import com.peldatix.admin.presentation.theme.peldatixDarkCharcoal

/**
 * Content for the dialog's submit button. Implementing the RowScope function type lets the label
 * be passed where a button expects row content.
 */
class ProductFormDialogSubmitLabel(
    private val isSubmitting: Boolean,
    private val editingProduct: ProductResponse?
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // While submitting, a small spinner replaces the text.
        if (isSubmitting) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = peldatixDarkCharcoal
            )
        } else {
            // A non-null editingProduct selects the save-changes label; null selects the publish
            // label.
            Text(
                if (editingProduct != null) "✨ حفظ التعديلات" else "✨ نشر المنتج في المتجر",
                fontSize = 12.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}
