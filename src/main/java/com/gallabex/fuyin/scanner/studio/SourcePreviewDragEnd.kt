/*
 * Converts a finished drag into a page-relative box for the latest manual callback, then clears
 * the drag points either way.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.max
import kotlin.math.min

internal class SourcePreviewDragEnd(
    private val scope: PointerInputScope,
    private val page: MaterialSourcePage,
    private val start: MutableState<Offset?>,
    private val end: MutableState<Offset?>,
    private val latestOnManual: State<(SensitiveBox) -> Unit>
) : () -> Unit {
    override fun invoke() {
        val s = start.value
        val e = end.value
        if (s != null && e != null) {
            val canvas = scope.size
            // 按页面宽高比算出居中的内容区域，再把拖拽框换算成 0..1 的相对坐标。
            val h = min(canvas.width / page.aspect, canvas.height.toFloat())
            val w = page.aspect * h
            val offsetX = (canvas.width - w) / 2f
            val offsetY = (canvas.height.toFloat() - h) / 2f

            // Each edge is clamped to 0..1: in that example a drag from y = 100 to 300 yields t =
            // 0 and b = 0.3.
            val l = ((min(s.x, e.x) - offsetX) / w).coerceIn(0f, 1f)
            val t = ((min(s.y, e.y) - offsetY) / h).coerceIn(0f, 1f)
            val r = ((max(s.x, e.x) - offsetX) / w).coerceIn(0f, 1f)
            val b = ((max(s.y, e.y) - offsetY) / h).coerceIn(0f, 1f)
            // Slivers under 1% of the content in either direction are not reported.
            if (r - l > 0.01f && b - t > 0.01f) {
                latestOnManual.value.invoke(SensitiveBox(l, t, r, b))
            }
        }
        start.value = null
        end.value = null
    }
}
