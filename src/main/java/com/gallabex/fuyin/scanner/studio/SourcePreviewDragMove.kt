/*
 * Tracks the drag's moving corner in end, consuming each change so other handlers see the movement
 * as used.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class SourcePreviewDragMove(
    private val end: MutableState<Offset?>
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        change.consume()
        end.value = change.position
    }
}
