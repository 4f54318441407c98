/*
 * Produces a privacy copy of a bitmap. `renderFlattened` paints an opaque background, then the
 * source, then the plan's redaction boxes, then a rotated, tiled watermark onto a new ARGB_8888
 * bitmap of the same size. `exportToNewFile` renders the bitmap, encodes it into a synced
 * temporary file in the destination directory, and moves that file into place. If the move fails,
 * it claims the destination with `createNewFile` and copies the bytes. On any failure it deletes
 * the temporary file and any destination this call created, and it always recycles the rendered
 * bitmap.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Flattens redactions and a watermark into a new opaque image, then encodes it into a new
 * file. An existing destination file is never overwritten.
 */
object PrivacyCopyImageEngine {
    /**
     * Watermark text size is the short edge times 0.035, clamped to 18..96 px: 1080 gives 37.8,
     * 400 gives 18, and 3000 gives 96.
     */
    private const val MIN_WATERMARK_TEXT_PX = 18f
    private const val MAX_WATERMARK_TEXT_PX = 96f
    private const val WATERMARK_TEXT_EDGE_FRACTION = 0.035f

    @JvmStatic
    fun renderFlattened(
        source: Bitmap,
        plan: PrivacyCopyPlan,
        options: PrivacyCopyRenderOptions = PrivacyCopyRenderOptions(),
    ): Bitmap {
        require(!source.isRecycled && source.width > 0 && source.height > 0) {
            "Source bitmap is unavailable."
        }
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // The opaque fill lies under the source, so transparent source pixels end up as the
        // background color.
        canvas.drawColor(options.backgroundColor.opaque())
        canvas.drawBitmap(
            source,
            0f,
            0f,
            Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG),
        )
        // Redactions are drawn before the watermark, so the watermark text lies on top of the
        // boxes.
        drawRedactions(canvas, source.width, source.height, plan.redactions, options)
        drawRepeatedWatermark(canvas, source.width, source.height, plan.watermark, options)
        return output
    }

    @JvmStatic
    fun exportToNewFile(
        source: Bitmap,
        plan: PrivacyCopyPlan,
        outputFile: File,
        format: SanitizedImageFormat = SanitizedImageFormat.JPEG,
        quality: Int = DEFAULT_JPEG_QUALITY,
        options: PrivacyCopyRenderOptions = PrivacyCopyRenderOptions(),
    ): PrivacyCopyProcessingReceipt {
        // Both arguments are checked before any directory or file is touched.
        require(quality in 1..100) { "Encoding quality must be between 1 and 100." }
        require(!outputFile.exists()) { "Destination already exists; use a new file." }
        val parent = requireNotNull(outputFile.absoluteFile.parentFile) {
            "Destination must have a parent directory."
        }
        check(parent.isDirectory || parent.mkdirs()) { "Unable to create privacy-copy output directory." }

        // The temporary file sits in the destination's own directory, so the rename only moves a
        // name within one directory.
        val temporary = File.createTempFile(".privacy-copy-", ".tmp", parent)
        var rendered: Bitmap? = null
        // Tracks whether this call made the destination file, so the catch block deletes only a
        // file it created.
        var publishedDuringThisCall = false
        try {
            rendered = renderFlattened(source, plan, options)
            FileOutputStream(temporary, false).use { stream ->
                val encoded = rendered.compress(format.toBitmapFormat(), quality, stream)
                if (!encoded) throw IOException("Unable to encode privacy copy.")
                stream.flush()
                // Syncing forces the encoded bytes to storage before the file is renamed into
                // place.
                stream.fd.sync()
            }
            if (!temporary.renameTo(outputFile)) {
                // Rename failed: claim the destination without overwriting, then copy the encoded bytes into it.
                if (!outputFile.createNewFile()) {
                    throw IOException("Destination appeared while the privacy copy was being encoded.")
                }
                // The flag is set before copying, so a copy that fails partway leaves no partial
                // destination behind.
                publishedDuringThisCall = true
                temporary.inputStream().use { input ->
                    FileOutputStream(outputFile, false).use { output ->
                        input.copyTo(output)
                        output.flush()
                        output.fd.sync()
                    }
                }
                // `error` throws `IllegalStateException`; the catch block below then deletes the
                // destination just written, because the flag is already true.
                if (!temporary.delete()) error("Unable to remove temporary privacy-copy file.")
            }
            publishedDuringThisCall = true
            return PrivacyCopyProcessingReceipt(
                width = rendered.width,
                height = rendered.height,
                format = format,
                redactionsApplied = plan.redactions.size,
                // The file holds only the compressed pixels of the flattened bitmap: no source
                // metadata is copied, and boxes and watermark are part of those pixels.
                sourceMetadataNotCopied = true,
                pixelsFlattened = true,
            )
        } catch (throwable: Throwable) {
            // After a successful rename the temporary path no longer exists, so this delete only
            // removes leftovers; the throwable is then rethrown unchanged.
            temporary.delete()
            if (publishedDuringThisCall) outputFile.delete()
            throw throwable
        } finally {
            // Runs on success too: the caller receives only the receipt, never the rendered
            // bitmap.
            rendered?.recycle()
        }
    }

    private fun drawRedactions(
        canvas: Canvas,
        width: Int,
        height: Int,
        redactions: List<RedactionRegion>,
        options: PrivacyCopyRenderOptions,
    ) {
        val fill = Paint().apply {
            style = Paint.Style.FILL
            color = options.redactionColor.opaque()
            // Without anti-aliasing, box edges are fully opaque instead of partly blending in
            // source pixels.
            isAntiAlias = false
        }
        redactions.forEach { redaction ->
            val bounds = redaction.bounds
            // Rounding outward covers every partly covered pixel: with width 1005, left 0.1 gives
            // 100.5 → 100 and right 0.2 gives 201.0 → 201. Each edge is then clamped to the
            // canvas.
            canvas.drawRect(
                floor(bounds.left * width).coerceIn(0f, width.toFloat()),
                floor(bounds.top * height).coerceIn(0f, height.toFloat()),
                ceil(bounds.right * width).coerceIn(0f, width.toFloat()),
                ceil(bounds.bottom * height).coerceIn(0f, height.toFloat()),
                fill,
            )
        }
    }

    private fun drawRepeatedWatermark(
        canvas: Canvas,
        width: Int,
        height: Int,
        watermark: PrivacyWatermark,
        options: PrivacyCopyRenderOptions,
    ) {
        val text = watermark.displayText()
        // Blank text draws no watermark at all.
        if (text.isBlank()) return

        val shortEdge = min(width, height).toFloat()
        val textPx = (shortEdge * WATERMARK_TEXT_EDGE_FRACTION)
            .coerceIn(MIN_WATERMARK_TEXT_PX, MAX_WATERMARK_TEXT_PX)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
            color = options.watermarkColor.opaque()
            // Assigning alpha after color replaces the 255 alpha set by `opaque()`: opacity 0.3
            // gives 76.5 → 77. The clamp keeps the text from ever being fully invisible.
            alpha = (options.watermarkOpacity * 255f).roundToInt().coerceIn(1, 255)
            textSize = textPx
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        }
        // Horizontal spacing is the text width plus 12% of the short edge, but at least 72% of it:
        // for a short edge of 1080 and 300 px of text, 429.6 loses to 777.6.
        val xStep = max(paint.measureText(text) + shortEdge * 0.12f, shortEdge * 0.72f)
        // For a 1080 short edge at 37.8 px text, 158.76 loses to 205.2.
        val yStep = max(textPx * 4.2f, shortEdge * 0.19f)
        val centerX = width / 2f
        val centerY = height / 2f
        // Tile well beyond the canvas so the rotated pattern still covers every corner.
        val extent = max(width, height) * 1.7f
        // Tiling runs from −1.7 to 2.55 times the long edge in rotated coordinates.
        val start = -extent
        val end = 1.5f * extent
        // Saving and restoring keeps the rotation from affecting anything drawn on this canvas
        // afterwards.
        val saveCount = canvas.save()
        canvas.rotate(options.watermarkAngleDegrees, centerX, centerY)
        var row = 0
        var y = start
        while (y <= end) {
            // Odd rows shift by half a step, giving a brick-like stagger.
            val stagger = if (row % 2 == 0) 0f else xStep / 2f
            var x = start + stagger
            while (x <= end) {
                canvas.drawText(text, x, y, paint)
                x += xStep
            }
            y += yStep
            row++
        }
        canvas.restoreToCount(saveCount)
    }

    private fun SanitizedImageFormat.toBitmapFormat(): Bitmap.CompressFormat = when (this) {
        SanitizedImageFormat.JPEG -> Bitmap.CompressFormat.JPEG
        SanitizedImageFormat.PNG -> Bitmap.CompressFormat.PNG
    }

    /**
     * OR-ing with 0xFF000000 forces the alpha byte to 255 and keeps the RGB bits.
     */
    private fun Int.opaque(): Int = opaqueColor or this
    private const val opaqueColor = 0xFF000000.toInt()
    private const val DEFAULT_JPEG_QUALITY = 95
}
