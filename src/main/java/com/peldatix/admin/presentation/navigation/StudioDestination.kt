/*
 * Fills a route that has no screen of its own with a centred placeholder built from its Screen
 * entry: a large gold icon above the bold title on an off-white page. The navigation scaffold uses
 * it for the image and barcode studio routes, passing the matching entry each time.
 */
package com.peldatix.admin.presentation.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixOffWhite

/**
 * The image and barcode studios have no code beyond their [Screen] entries, so their
 * destinations show the entry's icon and title and nothing more.
 */
@Composable
internal fun StudioDestination(screen: Screen) {
    // The full size and the centred arrangement put the pair in the middle of the page. The 24.dp
    // padding keeps a long title off the edges, and its wrapped lines stay centred.
    Column(
        modifier = Modifier.fillMaxSize().background(PeldatixOffWhite).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The description is null because the title right below already names the icon.
        Icon(screen.icon, contentDescription = null, modifier = Modifier.size(56.dp), tint = PeldatixGold)
        Text(
            screen.title,
            modifier = Modifier.padding(top = 16.dp),
            color = PeldatixDarkCharcoal,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}
