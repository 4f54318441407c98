package com.gallabex.fuyin.scanner.ui.screens

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.jade

private class CaptureGuideDrawer(
    private val scanProgress: State<Float>
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Each corner bracket has two arms of this length, one along each edge that meets at the
        // corner.
        val corner = scope.run { 28.dp.toPx() }
        val stroke = scope.run { 3.dp.toPx() }
        val strokeColor = Color.White.copy(alpha = 0.9f)
        val width = scope.size.width
        val height = scope.size.height

        // The lines run along the canvas edges, so half of each stroke falls outside the bounds.
        scope.drawLine(strokeColor, Offset(0f, 0f), Offset(corner, 0f), stroke)
        scope.drawLine(strokeColor, Offset(0f, 0f), Offset(0f, corner), stroke)

        scope.drawLine(strokeColor, Offset(width, 0f), Offset(width - corner, 0f), stroke)
        scope.drawLine(strokeColor, Offset(width, 0f), Offset(width, corner), stroke)

        scope.drawLine(strokeColor, Offset(0f, height), Offset(corner, height), stroke)
        scope.drawLine(strokeColor, Offset(0f, height), Offset(0f, height - corner), stroke)

        scope.drawLine(strokeColor, Offset(width, height), Offset(width - corner, height), stroke)
        scope.drawLine(strokeColor, Offset(width, height), Offset(width, height - corner), stroke)

        // The progress value is read during drawing. For example, a 1000px height at 0.25 puts the
        // line at y=250. Values outside 0..1 draw it beyond the frame.
        val scanY = height * scanProgress.value
        // The scan line is inset 12dp from both sides.
        scope.drawLine(
            color = jade,
            start = Offset(scope.run { 12.dp.toPx() }, scanY),
            end = Offset(width - scope.run { 12.dp.toPx() }, scanY),
            strokeWidth = scope.run { 2.dp.toPx() }
        )

        // The dashed outline fills the whole canvas, using 8dp dashes and 6dp gaps.
        scope.drawRect(
            color = Color.White.copy(alpha = 0.32f),
            style = Stroke(
                width = scope.run { 1.dp.toPx() },
                pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(scope.run { 8.dp.toPx() }, scope.run { 6.dp.toPx() })
                )
            )
        )
    }
}
