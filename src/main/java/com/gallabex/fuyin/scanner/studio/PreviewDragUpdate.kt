/*
 * Sets the start and end states to the same offset, so the span between them has zero size at the
 * touched point.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class PreviewDragUpdate(
    private val start: MutableState<Offset?>,
    private val end: MutableState<Offset?>,
) : (Offset) -> Unit {
    override fun invoke(point: Offset) {
        start.value = point
        end.value = point
    }
}
