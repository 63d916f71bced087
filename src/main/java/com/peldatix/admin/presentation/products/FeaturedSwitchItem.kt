/*
 * Shows one full-width tinted row with a two-line label on the left and a switch on the right that
 * sets a product's featured flag. The caller owns the `MutableState`. The switch reads
 * `featured.value` on each recomposition and writes the new value on every toggle. Any other
 * composable reading that same state therefore recomposes with it.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixSlate
import com.peldatix.admin.presentation.theme.PrimaryLight

/**
 * The `LazyItemScope` receiver only places the row in a lazy list item; this row never uses it.
 */
@Composable
internal fun LazyItemScope.FeaturedSwitchItem(
    featured: MutableState<Boolean>,
) {
    // The background comes before the padding in the chain, so the rounded half-alpha tint fills
    // the whole row, padding included. `SpaceBetween` pushes the text to the start and the switch
    // to the end, and `CenterVertically` centres the switch against the two text lines.
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(PrimaryLight.copy(alpha = 0.5f), RoundedCornerShape(10.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The column stacks a bold title over a smaller slate-coloured description, both aligned
        // to the start.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("👑 تمييز كمنتج VIP فاخر (Featured)", color = PeldatixDarkCharcoal, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text("يظهر في الواجهة الرئيسية وتطبيقات الموبايل كعرض حصري", color = PeldatixSlate, fontSize = 9.5.sp)
        }
        // The switch only moves when `onCheckedChange` writes back to `featured`. Gold thumb and
        // 40% gold track are set only for the checked state, so unchecked colours stay at Material
        // defaults.
        Switch(
            checked = featured.value,
            onCheckedChange = { featured.value = it },
            colors = SwitchDefaults.colors(
                checkedThumbColor = PeldatixGold,
                checkedTrackColor = PeldatixGold.copy(alpha = 0.4f),
            ),
        )
    }
}
