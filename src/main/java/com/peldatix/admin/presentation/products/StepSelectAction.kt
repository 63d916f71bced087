/*
 * Click callback that sets the shared current-step state to the step index it was built with.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.runtime.MutableState

class StepSelectAction(
    private val currentStep: MutableState<Int>,
    private val stepIdx: Int
) : () -> Unit {
    override fun invoke() {
        currentStep.value = stepIdx
    }
}
