/*
 * Turns a long-press drag on one page into stepwise reorder requests: vertical deltas add up in a
 * shared distance state, and each time the total reaches the threshold, onMove gets the page's
 * index and its neighbour, then the total restarts.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.math.abs

internal class DragMoveHandler(
    private val threshold: Float,
    private val onMove: (Int, Int) -> Unit,
    private val distance: MutableState<Float>,
    private val currentPages: State<List<MaterialSourcePage>>,
    private val page: MaterialSourcePage,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(
            change: PointerInputChange,
            offset: Offset,
        ) {
            change.consume()
            distance.value = distance.value + offset.y
            // Once the accumulated vertical drag passes the threshold, move the page one slot in that direction.
            if (abs(distance.value) >= threshold) {
                // Looks the page up in the latest list, so the index reflects moves made earlier
                // in the same drag.
                val index = currentPages.value.indexOfFirst { it.id == page.id }
                val target =
                    (index + if (distance.value > 0f) {
                        1
                    } else {
                        -1
                    }).coerceIn(0, currentPages.value.lastIndex)
                onMove(index, target)
                distance.value = 0f
            }
        }
}
