package com.peldatix.admin.presentation.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// Spawns a floating reaction on tap; the tap position is not used.
internal class SpawnReactionOnTap(
    private val viewModel: LivestreamBroadcastViewModel,
    private val floatingReactions: MutableState<List<FloatingReaction>>,
) : Function1<Offset, Unit> {
    override fun invoke(offset: Offset) {
        // Each tap makes exactly one spawnReaction call with the same view model and reaction list
        // state.
        spawnReaction(viewModel, floatingReactions)
    }
}
