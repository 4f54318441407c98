// Stand-in for HMS ML Kit (not served by any registry here): finds a document's four corners as
// the extreme points of the region whose colour differs from the frame's border, and warps the
// frame from four corners onto a rectangle.
package com.huawei.hms.mlsdk.dsc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import com.huawei.hmf.tasks.Task
import com.huawei.hms.mlsdk.common.ForegroundMask
import com.huawei.hms.mlsdk.common.MLFrame
import kotlin.math.hypot
import kotlin.math.roundToInt

class MLDocumentSkewCorrectionAnalyzer internal constructor() {
    fun asyncDocumentSkewDetect(frame: MLFrame): Task<MLDocumentSkewDetectResult> = Task.run { detect(frame.bitmap) }

    fun asyncDocumentSkewCorrect(
        frame: MLFrame,
        input: MLDocumentSkewCorrectionCoordinateInput,
    ): Task<MLDocumentSkewCorrectionResult> = Task.run { correct(frame.bitmap, input.points) }

    /** Each call works on its own frame; nothing is held between calls. */
    fun stop() = Unit

    private fun detect(bitmap: Bitmap): MLDocumentSkewDetectResult {
        val mask = ForegroundMask.of(bitmap)
        if (!mask.hasRegion) return MLDocumentSkewDetectResult(resultCode = 1)
        // Top-left has the least x + y, bottom-right the most; top-right the most x - y,
        // bottom-left the least.
        var topLeft = Point()
        var topRight = Point()
        var bottomRight = Point()
        var bottomLeft = Point()
        var minSum = Int.MAX_VALUE
        var maxSum = Int.MIN_VALUE
        var minDiff = Int.MAX_VALUE
        var maxDiff = Int.MIN_VALUE
        for (y in 0 until mask.height) for (x in 0 until mask.width) {
            if (!mask.inside[y * mask.width + x]) continue
            if (x + y < minSum) topLeft = Point(x, y).also { minSum = x + y }
            if (x + y > maxSum) bottomRight = Point(x, y).also { maxSum = x + y }
            if (x - y > maxDiff) topRight = Point(x, y).also { maxDiff = x - y }
            if (x - y < minDiff) bottomLeft = Point(x, y).also { minDiff = x - y }
        }
        return MLDocumentSkewDetectResult(0, topLeft, topRight, bottomRight, bottomLeft)
    }

    private fun correct(bitmap: Bitmap, points: List<Point>): MLDocumentSkewCorrectionResult {
        require(points.size == 4) { "Four corners are needed" }
        val (topLeft, topRight, bottomRight, bottomLeft) = points
        val width = maxOf(distance(topLeft, topRight), distance(bottomLeft, bottomRight)).roundToInt().coerceAtLeast(1)
        val height = maxOf(distance(topLeft, bottomLeft), distance(topRight, bottomRight)).roundToInt().coerceAtLeast(1)
        val source = points.flatMap { listOf(it.x.toFloat(), it.y.toFloat()) }.toFloatArray()
        val target = floatArrayOf(0f, 0f, width.toFloat(), 0f, width.toFloat(), height.toFloat(), 0f, height.toFloat())
        val matrix = Matrix()
        if (!matrix.setPolyToPoly(source, 0, target, 0, 4)) return MLDocumentSkewCorrectionResult(1, null)
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(output).apply {
            drawColor(Color.WHITE)
            drawBitmap(bitmap, matrix, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        }
        return MLDocumentSkewCorrectionResult(0, output)
    }

    private fun distance(first: Point, second: Point): Double =
        hypot((second.x - first.x).toDouble(), (second.y - first.y).toDouble())
}
