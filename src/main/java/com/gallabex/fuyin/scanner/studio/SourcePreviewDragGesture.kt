/*
 * Wires drag gestures on the preview to the start, move, end and cancel handlers, which share the
 * two offset states the canvas draws.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.sourcePreviewDrag(
    manual: Boolean,
    start: MutableState<Offset?>,
    end: MutableState<Offset?>,
    page: MaterialSourcePage,
    latestOnManual: State<(SensitiveBox) -> Unit>
) {
    // Outside manual mode no drag detection is installed, so drags do nothing here.
    if (!manual) return
    detectDragGestures(
        onDragStart = SourcePreviewDragStart(start, end),
        onDragEnd = SourcePreviewDragEnd(this, page, start, end, latestOnManual),
        onDragCancel = SourcePreviewDragCancel(start, end),
        onDrag = SourcePreviewDragMove(end)
    )
}
