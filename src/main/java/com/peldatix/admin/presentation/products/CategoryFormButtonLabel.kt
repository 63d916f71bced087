package com.peldatix.admin.presentation.products

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peldatix.admin.data.remote.CategoryDto
import com.peldatix.admin.presentation.theme.peldatixDarkCharcoal
import kotlin.jvm.functions.Function3

/**
 * Shows a spinner while submitting; otherwise the edit or add label, chosen by editingCategory.
 */
private class CategoryFormButtonLabel(
    private val isSubmitting: Boolean,
    private val editingCategory: CategoryDto?,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // Skips only when the composer reports that nothing changed for this content.
        if ((p3 and 0x51) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isSubmitting) {
                // Separate group keys per branch keep the spinner and the text from sharing slots.
                p2.startReplaceableGroup(-1371595166)
                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = peldatixDarkCharcoal)
                p2.endReplaceableGroup()
            } else {
                p2.startReplaceableGroup(-1371595033)
                Text(
                    if (editingCategory != null) "حفظ التعديلات" else "إضافة القسم",
                    fontWeight = FontWeight.Bold,
                )
                p2.endReplaceableGroup()
            }
        }
    }
}
