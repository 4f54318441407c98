/*
 * Draws the preview overlay. The page is fitted and centered in the canvas by its aspect ratio.
 * Each suggestion box, an optional split line and any drag rectangle are then painted on top. The
 * start and end states are the ones the drag handlers write, so the selection rectangle follows
 * the finger.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.jade
import kotlin.math.abs
import kotlin.math.min

internal class SourcePreviewCanvas(
    private val page: MaterialSourcePage,
    private val suggestions: List<SensitiveSuggestion>,
    private val split: Float?,
    private val horizontal: Boolean,
    private val start: MutableState<Offset?>,
    private val end: MutableState<Offset?>
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val canvas = scope.size
        // 按页面宽高比算出居中的内容区域。
        val h = min(canvas.width / page.aspect, canvas.height)
        val w = h * page.aspect
        val offsetX = (canvas.width - w) / 2f
        val offsetY = (canvas.height - h) / 2f
        val origin = Offset(offsetX, offsetY)
        suggestions.forEach { suggestion ->
            val box = suggestion.effectiveBox
            // Box edges are fractions of the content area, so they are scaled by w and h and
            // shifted by origin.
            val topLeft = origin + Offset(box.left * w, box.top * h)
            val size = Size((box.right - box.left) * w, (box.bottom - box.top) * h)
            if (suggestion.selected) {
                scope.drawRect(color = Color.Black, topLeft = topLeft, size = size)
            } else {
                scope.drawRect(
                    color = jade,
                    topLeft = topLeft,
                    size = size,
                    style = Stroke(width = with(scope) { 2.dp.toPx() })
                )
            }
        }
        val split = split
        if (split != null) {
            // split is a fraction of the content height when horizontal and of its width
            // otherwise; the line spans the full content.
            val from = if (horizontal) origin + Offset(0f, split * h) else origin + Offset(w * split, 0f)
            val to = from + if (horizontal) Offset(w, 0f) else Offset(0f, h)
            scope.drawLine(color = Color.White, start = from, end = to, strokeWidth = with(scope) { 6.dp.toPx() })
            scope.drawLine(color = jade, start = from, end = to, strokeWidth = with(scope) { 3.dp.toPx() })
        }
        val s = start.value
        val e = end.value
        // Drawn in raw canvas pixels and not clamped to the content; min and abs let the drag go
        // in any direction.
        if (s != null && e != null) {
            scope.drawRect(
                color = jade.copy(alpha = 0.35f),
                topLeft = Offset(min(s.x, e.x), min(s.y, e.y)),
                size = Size(abs(s.x - e.x), abs(s.y - e.y))
            )
        }
    }
}
