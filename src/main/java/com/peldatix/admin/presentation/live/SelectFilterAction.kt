/*
 * Packages one beauty filter as a no-argument callback; each invocation selects it on the view
 * model.
 */
package com.peldatix.admin.presentation.live

internal class SelectFilterAction(
    private val viewModel: LivestreamBroadcastViewModel,
    private val filter: LiveBeautyFilter,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectFilter(filter)
    }
}
