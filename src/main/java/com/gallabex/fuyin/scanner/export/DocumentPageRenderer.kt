/*
 * Composes one printable page on a caller-supplied Canvas. It picks the front and/or back bitmap
 * according to the print sides, places each at real size inside the page margins with the group
 * centred, then draws it in colour, grayscale or black and white. It finally overlays the
 * watermark, clipped to that card's rectangle. All millimetre values are turned into canvas units
 * through unitsPerMm, so the same layout serves any canvas resolution. render is the only entry
 * point into the pipeline. The two shared bitmap paints are only read after they are created.
 */
package com.gallabex.fuyin.scanner.export

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * Draws the page composition: the selected document sides on a white page, with an optional watermark.
 */
internal object DocumentPageRenderer {
    private const val WATERMARK_PAINT_FLAGS = Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG
    /**
     * Tolerance in canvas units, so that a group that fits exactly is not rejected because of
     * float rounding in the size check.
     */
    private const val LAYOUT_EPSILON = 0.05f

    /**
     * Shared by every render call; it is also used while rasterising black-and-white copies.
     */
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
    private val grayscalePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG).apply {
        // Saturation 0 maps each pixel to its luma at draw time, so grayscale output needs no
        // converted copy of the bitmap.
        colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
    }

    fun render(
        canvas: Canvas,
        pageWidth: Float,
        pageHeight: Float,
        unitsPerMm: Float,
        rasterDpi: Int,
        front: Bitmap?,
        back: Bitmap?,
        layoutSpec: PrintLayoutSpec,
        watermarkSpec: WatermarkSpec,
    ) {
        // A selected side whose bitmap is null is dropped; if nothing remains, rendering fails
        // here instead of producing a blank page.
        val documents = selectBitmaps(front, back, layoutSpec.sides)
        require(documents.isNotEmpty()) { "No bitmap is available for the selected print side(s)." }
        require(documents.all { !it.isRecycled && it.width > 0 && it.height > 0 }) {
            "Export bitmaps must be valid and must not be recycled."
        }

        // The page is cleared to white first, so margins, gaps and any transparent bitmap areas
        // print white.
        canvas.drawColor(Color.WHITE)
        val destinations = calculateDestinations(
            pageWidth = pageWidth,
            pageHeight = pageHeight,
            unitsPerMm = unitsPerMm,
            itemCount = documents.size,
            spec = layoutSpec,
        )
        // zip pairs the bitmaps with the rectangles in order, so with both sides the front takes
        // the first (left or top) slot.
        documents.zip(destinations).forEach { (bitmap, destination) ->
            drawDocument(
                canvas = canvas,
                bitmap = bitmap,
                destination = destination,
                colorMode = layoutSpec.colorMode,
                blackWhiteThreshold = layoutSpec.blackWhiteThreshold,
                outputWidthPx = mmToPixels(layoutSpec.documentWidthMm, rasterDpi),
                outputHeightPx = mmToPixels(layoutSpec.documentHeightMm, rasterDpi),
            )
            // The watermark is drawn once per card, after that card, so it sits on top and is
            // clipped to that card alone.
            drawWatermark(
                canvas = canvas,
                bounds = destination,
                unitsPerMm = unitsPerMm,
                spec = watermarkSpec,
            )
        }
    }

    /**
     * With BOTH and one bitmap null, a single card is laid out centred, as in the one-side case.
     */
    private fun selectBitmaps(front: Bitmap?, back: Bitmap?, sides: PrintSides) = when (sides) {
        PrintSides.FRONT_ONLY -> listOfNotNull(front)
        PrintSides.BACK_ONLY -> listOfNotNull(back)
        PrintSides.BOTH -> listOfNotNull(front, back)
    }

    private fun calculateDestinations(
        pageWidth: Float,
        pageHeight: Float,
        unitsPerMm: Float,
        itemCount: Int,
        spec: PrintLayoutSpec,
    ): List<RectF> {
        // The rectangle formulas below only handle one card or a pair.
        require(itemCount in 1..2) { "Only one or two document sides can be laid out." }
        val marginPx = (spec.marginMm * unitsPerMm).toFloat()
        val gapPx = (spec.gapMm * unitsPerMm).toFloat()
        val documentWidthPx = (spec.documentWidthMm * unitsPerMm).toFloat()
        val documentHeightPx = (spec.documentHeightMm * unitsPerMm).toFloat()

        // Example in mm (multiply by unitsPerMm): A4 portrait with a 10 mm margin leaves 190 by
        // 277.
        val availableWidth = pageWidth - marginPx * 2f
        val availableHeight = pageHeight - marginPx * 2f
        require(availableWidth > 0f && availableHeight > 0f) {
            "The configured page margin leaves no printable area."
        }

        val groupWidth: Float
        val groupHeight: Float
        // A vertical pair of ID cards with a 5 mm gap forms a group of 85.6 by 112.96 mm. A
        // horizontal pair forms 176.2 by 53.98 mm.
        if (itemCount == 1) {
            groupWidth = documentWidthPx
            groupHeight = documentHeightPx
        } else if (spec.arrangement == CardArrangement.VERTICAL) {
            groupWidth = documentWidthPx
            groupHeight = documentHeightPx * 2f + gapPx
        } else {
            groupWidth = documentWidthPx * 2f + gapPx
            groupHeight = documentHeightPx
        }
        // The layout never scales a card down; a group that does not fit fails here instead of
        // printing at the wrong size.
        require(groupWidth <= availableWidth + LAYOUT_EPSILON && groupHeight <= availableHeight + LAYOUT_EPSILON) {
            "The documents do not fit on the page at the requested real size, margin, and gap."
        }

        // The whole group is centred in the printable area. For the vertical example, startX = 10
        // + (190 - 85.6) / 2 = 62.2 and startY = 10 + (277 - 112.96) / 2 = 92.02.
        val startX = marginPx + (availableWidth - groupWidth) / 2f
        val startY = marginPx + (availableHeight - groupHeight) / 2f
        // Only one axis advances per index, by a card size plus the gap. The second vertical
        // card's top is 92.02 + 53.98 + 5 = 151.0.
        return List(itemCount) { index ->
            val left = if (itemCount == 1 || spec.arrangement == CardArrangement.VERTICAL) {
                startX
            } else {
                startX + index * (documentWidthPx + gapPx)
            }
            val top = if (itemCount == 1 || spec.arrangement == CardArrangement.HORIZONTAL) {
                startY
            } else {
                startY + index * (documentHeightPx + gapPx)
            }
            RectF(left, top, left + documentWidthPx, top + documentHeightPx)
        }
    }

    private fun drawDocument(
        canvas: Canvas,
        bitmap: Bitmap,
        destination: RectF,
        colorMode: ColorMode,
        blackWhiteThreshold: Int,
        outputWidthPx: Int,
        outputHeightPx: Int,
    ) {
        // Black and white needs per-pixel thresholding, so a temporary binary copy is built and
        // then stretched into the destination.
        if (colorMode == ColorMode.BLACK_AND_WHITE) {
            val binary = createBlackAndWhiteBitmap(
                source = bitmap,
                width = outputWidthPx.coerceAtLeast(1),
                height = outputHeightPx.coerceAtLeast(1),
                threshold = blackWhiteThreshold,
            )
            try {
                canvas.drawBitmap(binary, null, destination, bitmapPaint)
            } finally {
                // The temporary copy is recycled even if drawing throws; the caller's bitmap is
                // never recycled here.
                binary.recycle()
            }
            return
        }

        val paint = if (colorMode == ColorMode.GRAYSCALE) grayscalePaint else bitmapPaint
        // A null source rectangle stretches the whole bitmap to the destination, so the bitmap's
        // aspect ratio is not kept.
        canvas.drawBitmap(bitmap, null, destination, paint)
    }

    private fun createBlackAndWhiteBitmap(
        source: Bitmap,
        width: Int,
        height: Int,
        threshold: Int,
    ): Bitmap {
        // The source is resampled to the requested size over white before thresholding, so the
        // threshold sees the printed resolution.
        val scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val scaledCanvas = Canvas(scaled)
        scaledCanvas.drawColor(Color.WHITE)
        scaledCanvas.drawBitmap(
            source,
            Rect(0, 0, source.width, source.height),
            Rect(0, 0, width, height),
            bitmapPaint,
        )

        val pixels = IntArray(width * height)
        scaled.getPixels(pixels, 0, width, 0, 0, width, height)
        pixels.indices.forEach { index ->
            val color = pixels[index]
            // ushr keeps alpha in 0..255; shr would sign-extend when alpha is 128 or more.
            val alpha = color ushr 24
            val red = (color shr 16) and 0xff
            val green = (color shr 8) and 0xff
            val blue = color and 0xff
            // Treat transparent background as white, then use ITU-R BT.601 integer luma.
            val compositeRed = (red * alpha + 255 * (255 - alpha)) / 255
            val compositeGreen = (green * alpha + 255 * (255 - alpha)) / 255
            val compositeBlue = (blue * alpha + 255 * (255 - alpha)) / 255
            // The weights sum to 1000, so luminance stays in 0..255. A pure opaque red gives 255 *
            // 299 / 1000 = 76.
            val luminance = (
                compositeRed * 299 +
                    compositeGreen * 587 +
                    compositeBlue * 114
                ) / 1000
            // Values below the threshold turn black: a threshold of 0 makes every pixel white, and
            // one above 255 makes every pixel black.
            pixels[index] = if (luminance < threshold) Color.BLACK else Color.WHITE
        }
        scaled.setPixels(pixels, 0, width, 0, 0, width, height)
        return scaled
    }

    internal fun drawWatermark(
        canvas: Canvas,
        bounds: RectF,
        unitsPerMm: Float,
        spec: WatermarkSpec,
    ) {
        val text = spec.text.trim()
        // Blank text, NONE mode or zero opacity skip all drawing, including the save and clip.
        if (spec.mode == WatermarkMode.NONE || text.isEmpty() || spec.opacity == 0f) return

        val paint = Paint(WATERMARK_PAINT_FLAGS).apply {
            color = spec.color
            // This is set after color, because assigning color also resets the alpha. The result
            // multiplies the colour's own alpha by opacity: 255 at 0.3 gives 76.5, which rounds to
            // 77.
            alpha = (
                Color.alpha(spec.color) / 255f *
                    spec.opacity * 255f
                )
                .roundToInt()
                .coerceIn(0, 255)
            textSize = (spec.textSizeMm * unitsPerMm).toFloat()
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        val centerX = bounds.centerX()
        val centerY = bounds.centerY()
        // ascent is negative, so this centres the glyphs vertically on the card. With ascent -40
        // and descent 10, the baseline is centerY + 15.
        val baseline = centerY - (paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2f

        // save/restore in finally undoes the clip and rotation, even on the early return in SINGLE
        // mode.
        canvas.save()
        try {
            canvas.clipRect(bounds)
            canvas.rotate(spec.angleDegrees, centerX, centerY)
            if (spec.mode == WatermarkMode.SINGLE) {
                canvas.drawText(text, centerX, baseline, paint)
                return
            }

            val horizontalSpacing = (spec.horizontalSpacingMm * unitsPerMm).toFloat()
            val verticalSpacing = (spec.verticalSpacingMm * unitsPerMm).toFloat()
            // Each step is at least twice the text size, so small or negative spacing cannot pack
            // the tiles densely.
            val horizontalStep = maxOf(paint.measureText(text) + horizontalSpacing, paint.textSize * 2f)
            val verticalStep = maxOf(paint.textSize + verticalSpacing, paint.textSize * 2f)
            // The grid spans 1.5 times the diagonal around the centre, so after any rotation the
            // tiles still cover the whole clipped card.
            val expandedRadius = hypot(bounds.width(), bounds.height()) * 1.5f
            val minX = centerX - expandedRadius
            val maxX = centerX + expandedRadius
            val minY = centerY - expandedRadius
            val maxY = centerY + expandedRadius
            var row = 0
            var y = minY
            while (y <= maxY) {
                // Odd rows shift by half a step, giving a staggered brick pattern.
                val tileOffset = if (row % 2 == 0) 0f else horizontalStep / 2f
                var x = minX + tileOffset
                while (x <= maxX) {
                    canvas.drawText(text, x, y, paint)
                    x += horizontalStep
                }
                y += verticalStep
                row++
            }
        } finally {
            canvas.restore()
        }
    }
}
