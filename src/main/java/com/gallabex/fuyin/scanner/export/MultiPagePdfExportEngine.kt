/*
 * Turns a list of page bitmaps into a multi-page PDF temp file in the app cache's export folder,
 * with one PDF page per bitmap and every page sized to the chosen paper. exportToCache validates
 * the input and, depending on the colour mode, runs each bitmap through ImageEnhancer. It then
 * hands the bitmap to renderPage, which centres it inside the margins and adds the watermark
 * through DocumentPageRenderer. Any failure deletes the partly written file and rethrows, and the
 * PdfDocument is closed on every path.
 */
package com.gallabex.fuyin.scanner.export

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import com.gallabex.fuyin.scanner.model.ColorMode
import com.gallabex.fuyin.scanner.model.PaperSize
import com.gallabex.fuyin.scanner.processing.ImageEnhancer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** 将页面列表写入应用缓存目录中的 PDF。 */
internal class MultiPagePdfExportEngine(context: Context) {
    /**
     * PdfExportEngine uses the same folder name, so both engines write into one directory.
     */
    private val cacheDirectory = File(context.applicationContext.cacheDir, EXPORT_CACHE_DIRECTORY)

    /** 同步生成 PDF 并写入缓存文件，失败时删除临时文件。 */
    @Throws(IOException::class)
    fun exportToCache(
        pages: List<Bitmap>,
        colorMode: ColorMode,
        paperSize: PaperSize,
        watermark: WatermarkSpec,
        marginMm: Double = DEFAULT_MARGIN_MM,
    ): File {
        // These checks run before any file is created, so a rejected call throws
        // IllegalArgumentException and leaves nothing to clean up.
        require(pages.isNotEmpty()) { "请至少添加一页文档" }
        require(pages.all { !it.isRecycled && it.width > 0 && it.height > 0 }) { "文档中包含无效页面" }
        require(marginMm in 0.0..40.0) { "页面边距必须在 0 到 40 毫米之间" }
        // Throws IllegalStateException if the folder cannot be made; the temp file does not exist
        // yet at that point.
        ensureCacheDirectory()

        val outputFile = File.createTempFile("multi_page_", PDF_FILE_SUFFIX, cacheDirectory)
        val pdf = PdfDocument()
        try {
            val (widthMm, heightMm) = paperSize.dimensionsMm()
            // The page size is truncated to whole units by toInt, and the same size is used for
            // every page.
            val pageWidth = mmToPoints(widthMm).toInt()
            val pageHeight = mmToPoints(heightMm).toInt()
            // PDF page numbers are 1-based, hence index + 1.
            pages.forEachIndexed { index, source ->
                val page = pdf.startPage(
                    PdfDocument.PageInfo.Builder(pageWidth, pageHeight, index + 1).create(),
                )
                // Only a filtered copy is recycled here; ORIGINAL draws the caller's bitmap directly,
                // and the source pages are never recycled.
                var filtered: Bitmap? = null
                try {
                    filtered = when (colorMode) {
                        ColorMode.ORIGINAL -> null
                        ColorMode.ENHANCED -> ImageEnhancer.apply(source, ImageEnhancer.Mode.ENHANCED)
                        ColorMode.GRAYSCALE -> ImageEnhancer.apply(source, ImageEnhancer.Mode.GRAYSCALE)
                        ColorMode.BLACK_WHITE -> ImageEnhancer.apply(source, ImageEnhancer.Mode.BLACK_AND_WHITE)
                    }
                    // Margins and the watermark are scaled by 2.8346457 units per millimetre, the
                    // same value as PDF_POINTS_PER_MM in PdfExportEngine; a 12 mm margin becomes
                    // about 34 units.
                    renderPage(
                        canvas = page.canvas,
                        pageWidth = pageWidth.toFloat(),
                        pageHeight = pageHeight.toFloat(),
                        unitsPerMm = 2.8346457f,
                        bitmap = filtered ?: source,
                        marginMm = marginMm,
                        watermark = watermark,
                    )
                } finally {
                    if (filtered != null && !filtered.isRecycled) filtered.recycle()
                    // finishPage runs even when rendering throws, because PdfDocument cannot start
                    // the next page or be written while a page is still open.
                    pdf.finishPage(page)
                }
            }
            // The file is written only after all pages are finished, and use closes the stream
            // even if writeTo fails.
            FileOutputStream(outputFile).use(pdf::writeTo)
            return outputFile
        } catch (throwable: Throwable) {
            // Removes the incomplete temp file so that a failed export leaves nothing in the
            // cache, then rethrows the original error.
            outputFile.delete()
            throw throwable
        } finally {
            pdf.close()
        }
    }

    private fun renderPage(
        canvas: Canvas,
        pageWidth: Float,
        pageHeight: Float,
        unitsPerMm: Float,
        bitmap: Bitmap,
        marginMm: Double,
        watermark: WatermarkSpec,
    ) {
        // The page is filled white first, so the margins and letterbox areas are not left
        // transparent.
        canvas.drawColor(Color.WHITE)
        val margin = (marginMm * unitsPerMm).toFloat()
        val availableWidth = pageWidth - margin * 2f
        val availableHeight = pageHeight - margin * 2f
        // A margin that uses up the whole width or height fails here, and the caller's catch then
        // deletes the file.
        require(availableWidth > 0f && availableHeight > 0f) { "页面边距过大" }
        // The image is scaled by the smaller ratio so it fits both ways. For example, 595 by 842
        // with 34-unit margins leaves 527 by 774; a 1000 by 2000 bitmap gives min(0.527, 0.387) =
        // 0.387 and is drawn 387 by 774.
        val scale = minOf(
            availableWidth / bitmap.width.toFloat(),
            availableHeight / bitmap.height.toFloat(),
        )
        val drawWidth = bitmap.width * scale
        val drawHeight = bitmap.height * scale
        // The image is centred on the whole page, not the margin box, so the 387-wide example
        // starts at (595 - 387) / 2 = 104.
        val left = (pageWidth - drawWidth) / 2f
        val top = (pageHeight - drawHeight) / 2f
        val destination = RectF(
            left,
            top,
            drawWidth + left,
            drawHeight + top,
        )
        canvas.drawBitmap(bitmap, null, destination, BITMAP_PAINT)
        // The watermark is placed relative to the drawn image rectangle, not the full page.
        DocumentPageRenderer.drawWatermark(canvas, destination, unitsPerMm, watermark)
    }

    private fun ensureCacheDirectory() {
        // An existing directory is accepted as it is; only a failed creation raises
        // IllegalStateException.
        if (!cacheDirectory.isDirectory && !cacheDirectory.mkdirs()) {
            error("无法创建导出缓存目录")
        }
    }

    /**
     * Sizes are portrait millimetres; this engine has no landscape option.
     */
    private fun PaperSize.dimensionsMm(): Pair<Double, Double> = when (this) {
        PaperSize.A4 -> 210.0 to 297.0
        PaperSize.A5 -> 148.0 to 210.0
        PaperSize.LETTER -> 215.9 to 279.4
    }

    private companion object {
        const val DEFAULT_MARGIN_MM = 12.0
        const val EXPORT_CACHE_DIRECTORY = "document_exports"
        const val PDF_FILE_PREFIX = "multi_page_"
        const val PDF_FILE_SUFFIX = ".pdf"
        /**
         * A single Paint with filtering and dithering is shared by every export and is never
         * changed after creation.
         */
        val BITMAP_PAINT = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
    }
}
