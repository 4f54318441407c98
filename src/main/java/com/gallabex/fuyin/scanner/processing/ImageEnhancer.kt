/*
 * Produces a new ARGB_8888 bitmap from a source image in one of four modes: a plain copy, a
 * contrast-and-saturation enhancement, grayscale, or a two-level black-and-white image. Every mode
 * except the copy goes through mapPixels, which reads the source one row at a time, passes each
 * pixel's channels to a per-pixel function and writes the result into a fresh output bitmap.
 * Enhancement and automatic black-and-white first build a 256-bin histogram of the same
 * fixed-point luminance used per pixel. From it they derive percentile bounds or an Otsu
 * threshold. Alpha passes through unchanged in every mapped mode.
 */
package com.gallabex.fuyin.scanner.processing

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

object ImageEnhancer {
    /**
     * Returned for an empty histogram, and also the starting best threshold in Otsu's search.
     */
    private const val DEFAULT_BLACK_WHITE_THRESHOLD = 128

    enum class Mode {
        ORIGINAL,
        ENHANCED,
        GRAYSCALE,
        BLACK_AND_WHITE,
    }

    @JvmStatic
    fun apply(source: Bitmap, mode: Mode): Bitmap = apply(source, mode, null)

    /**
     * A null threshold selects one computed by Otsu's method. Either way, pixels whose luminance
     * is >= the threshold become white and all others black.
     */
    @JvmStatic
    fun apply(source: Bitmap, mode: Mode, blackWhiteThreshold: Int?): Bitmap {
        require(!source.isRecycled) { "Source bitmap has been recycled" }
        require(source.width > 0 && source.height > 0) { "Source bitmap has invalid dimensions" }
        require(blackWhiteThreshold == null || blackWhiteThreshold in 0..255) {
            "Black-and-white threshold must be in 0..255"
        }

        return when (mode) {
            Mode.ORIGINAL -> copyToArgb(source)
            Mode.ENHANCED -> enhanceColor(source)
            Mode.GRAYSCALE -> mapPixels(source) { alpha, red, green, blue ->
                val gray = luminance(red, green, blue)
                Color.argb(alpha, gray, gray, gray)
            }
            Mode.BLACK_AND_WHITE -> {
                val threshold = blackWhiteThreshold ?: otsuThreshold(luminanceHistogram(source))
                mapPixels(source) { alpha, red, green, blue ->
                    val value = if (luminance(red, green, blue) >= threshold) 255 else 0
                    Color.argb(alpha, value, value, value)
                }
            }
        }
    }

    // Stretches the 2nd..98th percentile luminance range to full scale (or applies a mild
    // contrast boost when that range is too narrow), then scales chroma to raise saturation.
    private fun enhanceColor(source: Bitmap): Bitmap {
        val histogram = luminanceHistogram(source)
        val totalPixels = source.width.toLong() * source.height.toLong()
        val low = percentile(histogram, totalPixels, 0.02)
        val high = percentile(histogram, totalPixels, 0.98)
        val observedRange = high - low
        // Example: low 40 and high 200 give range 160, so gray 120 stretches to round(80*255/160)
        // = 128. A range below 72 uses the mild 1.08 contrast around 128 instead, so gray 100
        // becomes 98.
        val shouldStretch = observedRange >= MIN_ENHANCE_RANGE
        val range = observedRange.coerceAtLeast(1)

        return mapPixels(source) { alpha, red, green, blue ->
            val gray = luminance(red, green, blue)
            val contrastGray = if (shouldStretch) {
                (((gray - low) * 255f) / range).roundToInt().coerceIn(0, 255)
            } else {
                (((gray - 128) * FLAT_IMAGE_CONTRAST) + 128).roundToInt().coerceIn(0, 255)
            }
            // Each channel keeps its offset from the pixel's original gray, scaled by 1.08, and
            // adds it to the new gray. Color is preserved and slightly amplified while contrast
            // changes.
            Color.argb(
                alpha,
                (contrastGray + ((red - gray) * ENHANCED_SATURATION)).roundToInt().coerceIn(0, 255),
                (contrastGray + ((green - gray) * ENHANCED_SATURATION)).roundToInt().coerceIn(0, 255),
                (contrastGray + ((blue - gray) * ENHANCED_SATURATION)).roundToInt().coerceIn(0, 255),
            )
        }
    }

    private fun mapPixels(
        source: Bitmap,
        transform: (alpha: Int, red: Int, green: Int, blue: Int) -> Int,
    ): Bitmap {
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        // One row buffer is reused: filled, transformed in place and written out for each row, so
        // only one row of pixels is held at a time.
        val row = IntArray(source.width)
        for (y in 0 until source.height) {
            source.getPixels(row, 0, source.width, 0, y, source.width, 1)
            for (x in row.indices) {
                val input = row[x]
                row[x] = transform(
                    Color.alpha(input),
                    Color.red(input),
                    Color.green(input),
                    Color.blue(input),
                )
            }
            output.setPixels(row, 0, source.width, 0, y, source.width, 1)
        }
        return output
    }

    private fun luminanceHistogram(source: Bitmap): IntArray {
        val histogram = IntArray(256)
        val row = IntArray(source.width)
        for (y in 0 until source.height) {
            source.getPixels(row, 0, source.width, 0, y, source.width, 1)
            for (pixel in row) {
                // The weights sum to 256, so white gives (255*256+128) shr 8 = 255 and the index
                // stays within 0..255.
                histogram[luminance(Color.red(pixel), Color.green(pixel), Color.blue(pixel))]++
            }
        }
        return histogram
    }

    private fun percentile(histogram: IntArray, pixelCount: Long, fraction: Double): Int {
        // Example: 1000 pixels at 0.02 give target 20, and the first level whose running count
        // reaches 20 is returned. The floor of 1 stops a zero target from returning level 0 when
        // that bin is empty.
        val target = (pixelCount * fraction).toLong().coerceAtLeast(1)
        var cumulative = 0L
        for (value in histogram.indices) {
            cumulative += histogram[value]
            if (cumulative >= target) return value
        }
        // Reached only if the bin counts sum to less than the target.
        return 255
    }

    // Otsu's method: returns the first level above the split that maximizes the between-class
    // variance.
    private fun otsuThreshold(histogram: IntArray): Int {
        val total = histogram.sumOf { it.toLong() }
        if (total == 0L) return DEFAULT_BLACK_WHITE_THRESHOLD

        val weightedTotal = histogram.indices.sumOf { it.toLong() * histogram[it] }
        var backgroundSum = 0L
        var backgroundWeight = 0L
        var bestThreshold = DEFAULT_BLACK_WHITE_THRESHOLD
        var bestVariance = -1.0

        for (value in histogram.indices) {
            backgroundWeight += histogram[value]
            // Levels below the first occupied bin give no split.
            if (backgroundWeight == 0L) continue
            val foregroundWeight = total - backgroundWeight
            // Once every pixel is in the background no split remains, so higher levels cannot
            // improve the result.
            if (foregroundWeight == 0L) break

            backgroundSum += value.toLong() * histogram[value]
            val backgroundMean = backgroundSum.toDouble() / backgroundWeight.toDouble()
            val foregroundMean = (weightedTotal - backgroundSum).toDouble() / foregroundWeight.toDouble()
            // Between-class variance without the constant division by total squared:
            // wB*wF*(mB-mF)^2.
            val variance = backgroundWeight.toDouble() *
                foregroundWeight.toDouble() *
                (backgroundMean - foregroundMean) *
                (backgroundMean - foregroundMean)
            if (variance > bestVariance) {
                bestVariance = variance
                // value + 1 because callers map luminance >= threshold to white, so the lower
                // class, levels 0..value, becomes black.
                bestThreshold = value + 1
            }
        }

        return bestThreshold
    }

    /**
     * Bitmap.copy can return null, which is turned into an exception here.
     */
    private fun copyToArgb(source: Bitmap): Bitmap =
        source.copy(Bitmap.Config.ARGB_8888, false)
            ?: throw IllegalStateException("Unable to copy source bitmap")

    // Fixed-point luma with weights 77/150/29 out of 256, rounded.
    private fun luminance(red: Int, green: Int, blue: Int): Int =
        ((red * 77) + (green * 150) + (blue * 29) + 128) shr 8

    /**
     * Minimum spread between the 2nd and 98th percentiles, in luminance levels, for a full
     * stretch.
     */
    private const val MIN_ENHANCE_RANGE = 72
    private const val FLAT_IMAGE_CONTRAST = 1.08f
    /**
     * Factor applied to each channel's distance from its gray value.
     */
    private const val ENHANCED_SATURATION = 1.08f
}
