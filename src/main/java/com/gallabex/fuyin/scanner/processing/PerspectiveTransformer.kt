/*
 * Crops a four-cornered region out of a bitmap and warps it into an upright rectangle. transform
 * first calls validate, which returns a reason string for the first failed check or null when the
 * corners are usable, and throws any reason as an IllegalArgumentException. It then sizes the
 * output from the longer edge of each opposite pair, builds a perspective Matrix from the corners
 * to the output's pixel corners, and draws the source through it onto a background-filled
 * ARGB_8888 bitmap.
 */
package com.gallabex.fuyin.scanner.processing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.roundToInt

object PerspectiveTransformer {
    private const val MIN_EDGE_LENGTH = 2f
    private const val MIN_QUADRILATERAL_AREA = 16f
    private const val MIN_EDGE_CROSS = 0.01f

    @JvmStatic
    fun transform(source: Bitmap, corners: DocumentCorners, backgroundColor: Int = 0xffffffff.toInt()): Bitmap {
        validate(source, corners)?.let { reason -> throw IllegalArgumentException(reason) }
        // The longer of the top and bottom edges sets the width. For example, edges of 300.4 and
        // 280 give 300. The floor of 1 keeps createBitmap from getting a zero size.
        val outputWidth = distance(corners.topLeft, corners.topRight).coerceAtLeast(distance(corners.bottomLeft, corners.bottomRight)).roundToInt().coerceAtLeast(1)
        val outputHeight = distance(corners.topLeft, corners.bottomLeft).coerceAtLeast(distance(corners.topRight, corners.bottomRight)).roundToInt().coerceAtLeast(1)
        val sourcePoints = floatArrayOf(
            corners.topLeft.x, corners.topLeft.y,
            corners.topRight.x, corners.topRight.y,
            corners.bottomRight.x, corners.bottomRight.y,
            corners.bottomLeft.x, corners.bottomLeft.y
        )
        // Corners map to the outermost pixel centres, 0 to size−1. They follow the same order as
        // sourcePoints, because setPolyToPoly pairs the two arrays index by index.
        val target = floatArrayOf(
            0f, 0f,
            outputWidth - 1f, 0f,
            outputWidth - 1f, outputHeight - 1f,
            0f, outputHeight - 1f
        )
        val matrix = Matrix()
        // With four point pairs, setPolyToPoly solves a full perspective mapping, and a false
        // result becomes an IllegalStateException.
        check(matrix.setPolyToPoly(sourcePoints, 0, target, 0, 4)) { "Unable to calculate perspective transform" }
        val output = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888)
        Canvas(output).apply {
            // The fill comes first, so pixels the warped source leaves uncovered or partly covered
            // keep backgroundColor rather than transparency.
            drawColor(backgroundColor)
            drawBitmap(source, matrix, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG))
        }
        return output
    }

    @JvmStatic
    fun validate(source: Bitmap, corners: DocumentCorners): String? {
        if (source.isRecycled || source.width <= 0 || source.height <= 0) return "原始图片不可用"
        val points = corners.asList()
        if (points.any { !it.x.isFinite() || !it.y.isFinite() }) return "文档四角包含无效坐标"
        if (points.any { it.x < 0f || it.y < 0f || it.x > source.width - 1f || it.y > source.height - 1f }) {
            return "文档四角超出了图片范围"
        }
        if (abs(polygonArea(points)) < MIN_QUADRILATERAL_AREA) return "文档选区过小"
        // This is the turn direction at each vertex. For 0,0 then 10,0 then 10,10 it gives 10*10 −
        // 0*0 = 100. A near-zero value means three consecutive corners are almost collinear, and
        // mixed signs mean a concave or self-crossing outline.
        val crosses = List(points.size) { index ->
            cross(points[index], points[(index + 1) % points.size], points[(index + 2) % points.size])
        }
        if (crosses.any { abs(it) < MIN_EDGE_CROSS }) return "文档四角顺序错误或边界发生交叉"
        if (!crosses.all { it > 0f } && !crosses.all { it < 0f }) return "文档四角顺序错误或边界发生交叉"
        if (distance(corners.topLeft, corners.topRight) < MIN_EDGE_LENGTH ||
            distance(corners.bottomLeft, corners.bottomRight) < MIN_EDGE_LENGTH ||
            distance(corners.topLeft, corners.bottomLeft) < MIN_EDGE_LENGTH ||
            distance(corners.topRight, corners.bottomRight) < MIN_EDGE_LENGTH
        ) return "文档选区边长过短"
        return null
    }

    private fun distance(first: PointF, second: PointF): Float = hypot(
        (second.x - first.x).toDouble(),
        (second.y - first.y).toDouble()
    ).toFloat()

    // Shoelace formula; the sign reflects the winding order.
    private fun polygonArea(points: List<PointF>): Float {
        var area = 0f
        for (index in points.indices) {
            val current = points[index]
            val next = points[(index + 1) % points.size]
            area += current.x * next.y - next.x * current.y
        }
        return area / 2f
    }

    private fun cross(a: PointF, b: PointF, c: PointF): Float =
        (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x)
}
