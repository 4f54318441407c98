/*
 * Offset callback that sets the shared distance state to zero, whatever offset it receives.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class ResetDistanceOnOffset(
    private val distance: MutableState<Float>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        distance.value = 0f
    }
}
