/*
 * Resets the shared drag distance to zero when a long-press drag is cancelled.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState

internal class DragCancelHandler(
    private val distance: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
            distance.value = 0f
        }
}
