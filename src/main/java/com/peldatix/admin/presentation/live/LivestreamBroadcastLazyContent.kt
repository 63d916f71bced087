/*
 * Builds the lazy list body of the livestream broadcast screen as four items in a fixed order:
 * stream details, stream status, audience choice and the go-live button. All state arrives as
 * constructor arguments and is handed by reference to the item composables. Edits made inside
 * those items therefore land in the same MutableState holders that the button later reads.
 * Pressing the button passes those holders, the permission launcher and the context to
 * startLiveBroadcast. The button reads uiState each time it recomposes, both to disable itself and
 * to swap its label for a spinner while publishing is in progress.
 */
package com.peldatix.admin.presentation.live

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold

/**
 * Because it is a Function1 of LazyListScope, an instance fits any parameter that expects a lazy
 * list content lambda.
 */
internal class LivestreamBroadcastLazyContent(
    private val streamTitle: MutableState<String>,
    private val streamDescription: MutableState<String>,
    private val uiState: State<LivestreamBroadcastUiState>,
    private val viewModel: LivestreamBroadcastViewModel,
    private val isGlobal: MutableState<Boolean>,
    private val selectedCountries: MutableState<Set<String>>,
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    private val context: Context,
    private val streamType: MutableState<String>,
    private val hasCameraPermission: MutableState<Boolean>,
    private val hasAudioPermission: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    /**
     * Each call adds items to the given scope, and the order of the item calls fixes their order
     * on screen.
     */
    override fun invoke(listScope: LazyListScope) {
                    listScope.item {
                        StreamDetailsItem(streamTitle, streamDescription)
                    }

                    listScope.item {
                        StreamStatusItem(uiState, viewModel)
                    }

                    // Gets the same isGlobal and selectedCountries holders that the button passes
                    // to startLiveBroadcast, so the audience chosen here is the one the broadcast
                    // uses.
                    listScope.item {
                        AudienceItem(isGlobal, selectedCountries)
                    }

                    listScope.item {
                        Spacer(modifier = Modifier.height(10.dp))
                        // Combined Go Live button logic
                        Button(
                            onClick = {
                                startLiveBroadcast(
                                    permissionLauncher = permissionLauncher,
                                    context = context,
                                    viewModel = viewModel,
                                    streamType = streamType,
                                    hasCameraPermission = hasCameraPermission,
                                    hasAudioPermission = hasAudioPermission,
                                    streamTitle = streamTitle,
                                    streamDescription = streamDescription,
                                    isGlobal = isGlobal,
                                    selectedCountries = selectedCountries,
                                )
                            },
                            modifier = Modifier.fillMaxWidth().height(56.dp),
                            enabled = !uiState.value.isPublishing,
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = PeldatixGold,
                            ),
                        ) {
                            // The content reads uiState.value itself, so it switches between the
                            // spinner and the icon with text as isPublishing changes. The enabled
                            // flag above uses the same value, so the spinner only ever shows on a
                            // disabled button.
                            if (uiState.value.isPublishing) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(24.dp),
                                    color = PeldatixDarkCharcoal,
                                )
                            } else {
                                // With a null contentDescription, accessibility services treat the
                                // icon as decorative, and the text beside it carries the meaning.
                                Icon(
                                    imageVector = Icons.Default.Sensors,
                                    contentDescription = null,
                                    tint = PeldatixDarkCharcoal,
                                )
                                // Adds 10 dp of space between the icon and the label inside the
                                // button's content row.
                                Spacer(modifier = Modifier.width(10.dp))
                                Text(
                                    "GO LIVE NOW | بدء البث المباشر التفاعلي \uD83D\uDCF9",
                                    color = PeldatixDarkCharcoal,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }

    }
}
