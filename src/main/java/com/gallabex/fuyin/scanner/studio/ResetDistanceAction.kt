/*
 * No-argument callback that sets the shared distance state back to zero.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState

internal class ResetDistanceAction(
    private val distance: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        distance.value = 0f
    }
}
