/*
 * Makes the trigger callable like a function; each call runs the supplied lambda once.
 */
package com.peldatix.admin.presentation.photosphere

// Runs the instant capture action
class InstantCaptureTrigger(
    private val performInstantCapture: () -> Unit
) {
    operator fun invoke() = performCapture()

    private fun performCapture() = performInstantCapture()
}
