/*
 * Renders a product image editor card: a header with the frame count and an upload button, then
 * either a viewer for the current frame with a slider and a thumbnail strip, or, when there are no
 * images, a tap-to-upload placeholder. The caller owns all state: imagesList holds the image model
 * strings and preview360Index holds the chosen frame. The slider and the thumbnail taps both write
 * into that index through handler builders. The viewer clamps the stored index against the current
 * list size on every composition, so a shrinking list cannot make it read past the end. Picking is
 * delegated to the launcher passed in, and isUploadingImage disables the header button.
 */
package com.peldatix.admin.presentation.products

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.RotateRight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixSlate

/**
 * Declared as an extension on LazyItemScope, so it can only be called inside a lazy list item
 * block. Both imagesList and preview360Index are snapshot state, so adding, removing or selecting
 * frames recomposes this section without further wiring.
 */
@Composable
fun LazyItemScope.ProductImageSection(
    imagesList: SnapshotStateList<String>,
    isUploadingImage: Boolean,
    imagePicker: ManagedActivityResultLauncher<String, Uri?>,
    preview360Index: MutableState<Int>
) {
    // The background and the border share the same 16dp rounded shape so their edges line up.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF0B0E14), RoundedCornerShape(16.dp))
            .border(1.dp, PeldatixGold.copy(alpha = 0.3f), RoundedCornerShape(16.dp))
            .padding(14.dp)
    ) {
        // Header with 360° badge
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.RotateRight,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = PeldatixGold
                )
                // The count interpolates imagesList.size, so it follows additions and removals on
                // recomposition.
                Text(
                    "معرض زوايا الدوران 360° (${imagesList.size})",
                    color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.Bold
                )
            }
            // ImagePickAction builds the click handler from the launcher. While isUploadingImage
            // is true the button is disabled, and ImageButtonLabel receives the same flag to
            // choose its content.
            Button(
                onClick = ImagePickAction(imagePicker),
                enabled = !isUploadingImage,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PeldatixGold, contentColor = PeldatixDarkCharcoal),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
            ) { ImageButtonLabel(isUploadingImage) }
        }

        Spacer(Modifier.height(10.dp))

        // Large Interactive 360 Image Viewer
        if (imagesList.isNotEmpty()) {
            // The stored index can be stale. For example, if it holds 7 after the list shrinks to
            // 5 images, coerceIn maps it to 4, and a negative value maps to 0. The upper bound
            // size - 1 is valid only because this branch runs for a non-empty list.
            val activeIdx = preview360Index.value.coerceIn(0, imagesList.size - 1)
            val activeImg = imagesList[activeIdx]

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(190.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFF131722)),
                contentAlignment = Alignment.Center
            ) {
                // Coil loads the frame from its string model. Fit keeps the whole frame visible
                // inside the 190dp box, unlike the cropped thumbnails below.
                coil.compose.SubcomposeAsyncImage(
                    model = activeImg,
                    contentDescription = "360 Frame",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )

                // Frame counter badge
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color.Black.copy(alpha = 0.7f))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    // Shows a one-based position taken from the clamped index, so index 0 of 5
                    // images reads 1/5.
                    Text(
                        "360° إطار ${activeIdx + 1}/${imagesList.size}",
                        color = PeldatixGold, fontSize = 10.sp, fontWeight = FontWeight.Bold
                    )
                }

                // Hint Instruction Label overlay
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.Black.copy(alpha = 0.75f))
                        .padding(horizontal = 10.dp, vertical = 3.dp)
                ) {
                    Text(
                        "← اسحب الشريط أدناه لتدوير المنتج 360° →",
                        color = Color(0xFFE2E8F0), fontSize = 9.5.sp
                    )
                }
            }

            // Slider to step through the 360° frames
            if (imagesList.size > 1) {
                // The slider appears only with two or more frames. With one frame, the range would
                // collapse to 0f..0f and steps would be -1.
                Spacer(Modifier.height(8.dp))
                // Compose counts steps as the stops between the two ends, so size - 2 gives one
                // stop per frame. For example, 5 images give steps 3 and positions 0, 1, 2, 3 and
                // 4. Moves go through PreviewIndexChange into preview360Index, which the viewer
                // then clamps.
                Slider(
                    value = preview360Index.value.toFloat(),
                    onValueChange = PreviewIndexChange(preview360Index),
                    valueRange = 0f..(imagesList.size - 1).toFloat(),
                    steps = imagesList.size - 2,
                    colors = SliderDefaults.colors(
                        thumbColor = PeldatixGold,
                        activeTrackColor = PeldatixGold
                    )
                )
            }

            Spacer(Modifier.height(8.dp))
            // Horizontal items of uploaded images with delete features
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each idx is compared with the clamped activeIdx rather than the raw stored
                // value, so the highlighted thumbnail matches the frame shown in the viewer.
                itemsIndexed(imagesList) { idx, url ->
                    val isSelected = idx == activeIdx
                    // Tapping a thumbnail writes its idx into preview360Index through
                    // PreviewIndexSelect, which moves both the viewer and the slider.
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0xFF131722))
                            .border(
                                width = if (isSelected) 1.5.dp else 1.dp,
                                color = if (isSelected) PeldatixGold else Color.White.copy(alpha = 0.15f),
                                shape = RoundedCornerShape(8.dp)
                            )
                            .clickable(onClick = PreviewIndexSelect(idx, preview360Index))
                    ) {
                        // Crop fills the 56dp square edge to edge, while the large viewer uses
                        // Fit.
                        coil.compose.AsyncImage(
                            model = url,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )

                        // Single Deletion
                        IconButton(
                            onClick = RemoveImageAction(imagesList, idx),
                            modifier = Modifier.align(Alignment.TopEnd).padding(2.dp).size(16.dp)
                        ) {
                            // The enclosing button removes through RemoveImageAction with this
                            // item's idx. Nothing here adjusts preview360Index after a removal,
                            // which is why the viewer clamps it before use.
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = "حذف",
                                tint = Color.White,
                                modifier = Modifier.background(Color.Red.copy(alpha = 0.8f), CircleShape).padding(2.dp)
                            )
                        }
                    }
                }
            }
        } else {
            // Landing Placeholder Slot for 360 Rotation Frames
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(130.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFF131722))
                    .clickable(onClick = OpenImagePicker(imagePicker)),
                contentAlignment = Alignment.Center
            ) {
                // This placeholder is shown only when imagesList is empty. Tapping anywhere on the
                // box starts the same launcher through OpenImagePicker, so the first upload
                // doesn't need the header button.
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Icon(Icons.Default.AddPhotoAlternate, contentDescription = null, modifier = Modifier.size(32.dp), tint = PeldatixGold)
                    Text("اضغط لرفع صور المنتج أو زوايا الـ 360°", color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                    // The listed formats are display text only, and this composable performs no
                    // file-type check.
                    Text("PNG, JPG, WEBP (دقة عالية)", color = PeldatixSlate, fontSize = 9.5.sp)
                }
            }
        }
    }
}
