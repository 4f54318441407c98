/*
 * Installs long-press drag detection on one page so that it can be reordered by dragging
 * vertically. All four handlers get the same distance state: the start and end handlers receive
 * it, the cancel handler zeros it, and DragMoveHandler adds to it and calls onMove at the
 * threshold. invoke suspends while gestures are awaited, so it must run inside a pointer-input
 * scope.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SourceDragGesture(
    private val distance: MutableState<Float>,
    private val threshold: Float,
    private val onMove: (Int, Int) -> Unit,
    private val currentPages: State<List<MaterialSourcePage>>,
    private val page: MaterialSourcePage,
) {
    suspend fun invoke(scope: PointerInputScope) {
            // Dragging starts only after a long press, so taps and ordinary scrolls over the page
            // do not produce reorder moves.
            scope.detectDragGesturesAfterLongPress(
                onDragStart = ResetDistanceOnOffset(distance),
                onDragEnd = ResetDistanceAction(distance),
                onDragCancel = DragCancelHandler(distance),
                onDrag =
                    DragMoveHandler(
                        threshold = threshold,
                        onMove = onMove,
                        distance = distance,
                        currentPages = currentPages,
                        page = page,
                    ),
            )
        }
}
