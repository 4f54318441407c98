/*
 * Checks a photo before printing and returns warnings together with the measurements behind them.
 * analyze gets a software bitmap from AnalysisBitmap, with a longest edge of at most 640, and
 * turns each pixel into an 8-bit luma value. From those values it computes a Laplacian-variance
 * sharpness, the share of clipped and very dark pixels, and a tile-based glare ratio. It compares
 * these, plus the source's full size, against fixed thresholds. The AnalysisBitmap is closed in a
 * finally block, so any copy it made is recycled even if the analysis throws.
 */
package com.gallabex.fuyin.scanner.processing

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Pre-printing quality check. It uses luminance statistics and small local
 * bright patches to flag low resolution, blur, overexposure and glare.
 */
object ImageQualityAnalyzer {
    /**
     * Only WARNING entries make a Result unacceptable. Every warning analyze emits uses the
     * default WARNING severity.
     */
    enum class Severity { INFO, WARNING }

    enum class Issue { BLURRY, OVEREXPOSED, GLARE, LOW_RESOLUTION }

    data class Warning(
        val issue: Issue,
        val message: String,
        val severity: Severity = Severity.WARNING
    )

    /**
     * Sharpness and the two ratios are measured on the analysis bitmap. Megapixels and
     * shortestEdgePixels come from the source at its full size.
     */
    data class Metrics(
        val sharpness: Double,
        val clippedHighlightRatio: Double,
        val glareHotspotRatio: Double,
        val megapixels: Double,
        val shortestEdgePixels: Int
    )

    data class Result(
        val warnings: List<Warning>,
        val metrics: Metrics
    ) {
        /**
         * An empty warning list counts as acceptable. INFO entries never block.
         */
        val isAcceptable: Boolean get() = warnings.none { it.severity == Severity.WARNING }
    }

    /**
     * Cap on the longer edge of the analysis bitmap. For example, a 4000x3000 photo is analysed at
     * 640x480.
     */
    private const val MAX_ANALYSIS_EDGE = 640
    private const val CLIPPED_LUMINANCE = 250
    private const val VERY_DARK_LUMINANCE = 45
    private const val MIN_SHARPNESS = 85.0
    private const val OVEREXPOSED_HIGHLIGHT_RATIO = 0.72
    private const val MAX_DARK_RATIO_WHEN_OVEREXPOSED = 0.015
    private const val MIN_GLOBAL_HIGHLIGHT_FOR_GLARE = 0.008
    private const val MAX_GLOBAL_HIGHLIGHT_FOR_GLARE = 0.55
    private const val MIN_GLARE_HOTSPOT_RATIO = 0.012
    private const val MIN_SHORTEST_EDGE = 600
    private const val MIN_MEGAPIXELS = 0.50
    private const val TILE_COLUMNS = 8
    private const val TILE_ROWS = 8
    private const val MIN_TILE_SIZE = 8
    private const val MIN_TILE_SPECULAR_RATIO = 0.68
    private const val MAX_HOTSPOT_TILE_MINIMUM = 225
    private const val MAX_SPECULAR_COLOR_SPREAD = 12

    @JvmStatic
    fun analyze(source: Bitmap): Result {
        require(!source.isRecycled) { "Source bitmap has been recycled" }
        require(source.width > 0 && source.height > 0) { "Source bitmap has invalid dimensions" }
        // This may be the caller's bitmap itself or a new copy, which is why it must be closed.
        val analysis = AnalysisBitmap.create(source)
        try {
            // This stays at or below 640*640 = 409600. Because every dimension is coerced to at
            // least 1, it is never zero, so the divisions below are defined.
            val pixelCount = analysis.bitmap.width * analysis.bitmap.height
            val pixels = IntArray(pixelCount)
            // A stride equal to the width fills the array row by row, so index = y * width + x,
            // which is the layout both helper methods rely on.
            analysis.bitmap.getPixels(
                pixels,
                0,
                analysis.bitmap.width,
                0,
                0,
                analysis.bitmap.width,
                analysis.bitmap.height
            )
            val luminance = IntArray(pixelCount)
            var clippedCount = 0
            var veryDarkCount = 0
            for (index in pixels.indices) {
                val pixel = pixels[index]
                val value = luminance(Color.red(pixel), Color.green(pixel), Color.blue(pixel))
                luminance[index] = value
                if (value >= CLIPPED_LUMINANCE) clippedCount++
                if (value <= VERY_DARK_LUMINANCE) veryDarkCount++
            }
            val sharpness = laplacianVariance(luminance, analysis.bitmap.width, analysis.bitmap.height)
            val clippedRatio = clippedCount.toDouble() / pixelCount
            val veryDarkRatio = veryDarkCount.toDouble() / pixelCount
            val glareRatio = localizedGlareRatio(
                pixels = pixels,
                luminance = luminance,
                width = analysis.bitmap.width,
                height = analysis.bitmap.height,
                globalHighlightRatio = clippedRatio
            )
            // Resolution is judged on the source, not the downscaled copy. For example, 800x600
            // gives 0.48 MP, which raises LOW_RESOLUTION even though its 600 edge passes.
            val megapixels = source.width.toDouble() * source.height / 1_000_000.0
            val shortestEdge = min(source.width, source.height)
            val warnings = ArrayList<Warning>(4)
            if (shortestEdge < MIN_SHORTEST_EDGE || megapixels < MIN_MEGAPIXELS) {
                warnings += Warning(Issue.LOW_RESOLUTION, "图片分辨率较低，打印时可能不够清晰")
            }
            if (sharpness < MIN_SHARPNESS) {
                warnings += Warning(Issue.BLURRY, "画面有些模糊，请稳住手机并重新拍摄")
            }
            // Overexposure needs mostly clipped pixels, almost no dark ones, and a sharpness below
            // a fixed 340, so a frame full of sharp detail is not flagged.
            if (
                clippedRatio >= OVEREXPOSED_HIGHLIGHT_RATIO &&
                veryDarkRatio <= MAX_DARK_RATIO_WHEN_OVEREXPOSED &&
                sharpness < 340.0
            ) {
                warnings += Warning(Issue.OVEREXPOSED, "画面大面积偏亮，请检查文字是否清楚")
            }
            if (glareRatio >= MIN_GLARE_HOTSPOT_RATIO) {
                warnings += Warning(Issue.GLARE, "检测到局部反光，请稍微调整拍摄角度")
            }
            return Result(
                warnings = warnings,
                metrics = Metrics(
                    sharpness = sharpness,
                    clippedHighlightRatio = clippedRatio,
                    glareHotspotRatio = glareRatio,
                    megapixels = megapixels,
                    shortestEdgePixels = shortestEdge
                )
            )
        } finally {
            analysis.close()
        }
    }

    /**
     * Applies the 4-neighbour Laplacian to interior pixels only and returns the variance of the
     * responses. Flat areas give 0, and crisp edges raise it. Images under 3 pixels on a side
     * return 0, which falls below MIN_SHARPNESS.
     */
    private fun laplacianVariance(luminance: IntArray, width: Int, height: Int): Double {
        if (width < 3 || height < 3) return 0.0
        var count = 0L
        var sum = 0.0
        var sumSquares = 0.0
        for (y in 1 until height - 1) {
            val row = y * width
            for (x in 1 until width - 1) {
                val index = row + x
                // Example: a centre of 100 with neighbours 120, 120, 100 and 100 gives 440 - 400 =
                // 40.
                val response = (
                    luminance[index - width] + luminance[index + width] +
                        luminance[index - 1] + luminance[index + 1] - 4 * luminance[index]
                    ).toDouble()
                sum += response
                sumSquares += response * response
                count++
            }
        }
        if (count == 0L) return 0.0
        val mean = sum / count
        // Variance is computed as the mean of the squares minus the square of the mean.
        return sumSquares / count - mean * mean
    }

    private fun localizedGlareRatio(
        pixels: IntArray,
        luminance: IntArray,
        width: Int,
        height: Int,
        globalHighlightRatio: Double
    ): Double {
        // Glare is not searched for when highlights are nearly absent (below 0.8%) or cover most
        // of the frame (above 55%). The overexposure check looks at heavily clipped frames
        // instead.
        if (
            globalHighlightRatio < MIN_GLOBAL_HIGHLIGHT_FOR_GLARE ||
            globalHighlightRatio > MAX_GLOBAL_HIGHLIGHT_FOR_GLARE
        ) return 0.0
        // With a width of 640, tiles are 80 wide. With a width of 40, the minimum of 8 applies,
        // giving 5 columns. Tiles on the last row or column can be smaller because their far edge
        // is clamped.
        val tileWidth = max(MIN_TILE_SIZE, width / TILE_COLUMNS)
        val tileHeight = max(MIN_TILE_SIZE, height / TILE_ROWS)
        var flaggedPixels = 0L
        var tileTop = 0
        while (tileTop < height) {
            val tileBottom = min(height, tileTop + tileHeight)
            var tileLeft = 0
            while (tileLeft < width) {
                val tileRight = min(width, tileLeft + tileWidth)
                var minimumLuminance = 255
                var specularPixelCount = 0
                var totalPixelCount = 0
                for (y in tileTop until tileBottom) {
                    val rowOffset = y * width
                    for (x in tileLeft until tileRight) {
                        val pixelIndex = rowOffset + x
                        val pixel = pixels[pixelIndex]
                        val luminanceValue = luminance[pixelIndex]
                        minimumLuminance = min(minimumLuminance, luminanceValue)
                        // A specular pixel is clipped in luma and nearly colourless, with its
                        // channels within 12 of each other. This separates glare from bright
                        // coloured areas.
                        if (luminanceValue >= CLIPPED_LUMINANCE && colorSpread(pixel) <= MAX_SPECULAR_COLOR_SPREAD) {
                            specularPixelCount++
                        }
                        totalPixelCount++
                    }
                }
                // A tile counts as a hotspot when it is mostly near-white yet still contains darker content.
                val tileIsSpecular = specularPixelCount.toDouble() / totalPixelCount >= MIN_TILE_SPECULAR_RATIO &&
                    minimumLuminance <= MAX_HOTSPOT_TILE_MINIMUM
                if (tileIsSpecular) {
                    // The whole tile's area is counted, so the result is the share of the frame
                    // covered by hotspot tiles. For example, one 80x60 tile in a 640x480 frame
                    // gives 4800 / 307200 ≈ 0.0156, which is at least 0.012 and so raises GLARE.
                    flaggedPixels += totalPixelCount
                }
                tileLeft = tileRight
            }
            tileTop = tileBottom
        }
        return flaggedPixels.toDouble() / pixels.size.toDouble()
    }

    /**
     * Returns the gap between the largest and smallest channel, which is 0 for any grey.
     */
    private fun colorSpread(color: Int): Int {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return max(red, max(green, blue)) - min(red, min(green, blue))
    }

    // Fixed-point approximation of BT.601 luma.
    private fun luminance(red: Int, green: Int, blue: Int): Int {
        // The weights add up to 256, so the result stays within 0..255 and the +128 rounds it. For
        // example, white gives 255 and pure red gives (255*77 + 128) >> 8 = 77.
        return (red * 77 + green * 150 + blue * 29 + 128) shr 8
    }

    /**
     * ownsBitmap tells close whether the bitmap may be recycled. A bitmap passed in by the caller
     * is never recycled here.
     */
    private class AnalysisBitmap(
        val bitmap: Bitmap,
        private val ownsBitmap: Boolean
    ) {
        fun close() {
            if (ownsBitmap && !bitmap.isRecycled) bitmap.recycle()
        }

        companion object {
            fun create(source: Bitmap): AnalysisBitmap {
                val largestEdge = max(source.width, source.height)
                // On API 26 and later, a HARDWARE bitmap is copied to ARGB_8888 so its pixels can
                // be read.
                val mustCopy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    source.config == Bitmap.Config.HARDWARE
                if (!mustCopy && largestEdge <= MAX_ANALYSIS_EDGE) {
                    return AnalysisBitmap(source, ownsBitmap = false)
                }
                var working = if (mustCopy) {
                    source.copy(Bitmap.Config.ARGB_8888, false)
                        ?: error("Unable to copy hardware bitmap")
                } else {
                    source
                }
                // The scale never goes above 1, so images are never upscaled. For example,
                // 1000x300 gives a scale of 0.64 and an analysis size of 640x192.
                val scale = min(1f, MAX_ANALYSIS_EDGE.toFloat() / largestEdge.toFloat())
                val scaledWidth = (source.width * scale).roundToInt().coerceAtLeast(1)
                val scaledHeight = (source.height * scale).roundToInt().coerceAtLeast(1)
                // A hardware copy that is already small keeps scale 1, skips this block and is
                // returned as it is.
                if (scaledWidth != source.width || scaledHeight != source.height) {
                    val scaled = Bitmap.createScaledBitmap(working, scaledWidth, scaledHeight, true)
                    // The intermediate hardware copy is recycled once its scaled version exists.
                    // The source is left alone.
                    if (working !== source && !working.isRecycled) working.recycle()
                    working = scaled
                }
                return AnalysisBitmap(working, ownsBitmap = true)
            }
        }
    }
}
