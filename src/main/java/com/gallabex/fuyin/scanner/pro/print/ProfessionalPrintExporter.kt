/*
 * Lays out copies of one bitmap on a single A4 PDF page and writes that page to a temporary file
 * in the app cache. export creates the file and document, sizes the page from the spec's
 * orientation, and hands the page canvas to render. render splits the area inside the margins into
 * grid cells and fills them row by row. fitCenter scales each copy into its cell with its aspect
 * ratio kept, and drawCutMarks can add corner marks around it. On any failure the partial file is
 * deleted and the error rethrown.
 */
package com.gallabex.fuyin.scanner.pro.print

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import java.io.File
import java.io.FileOutputStream

class ProfessionalPrintExporter(context: Context) {
    /**
     * Each successful export leaves a new file here, and this class never deletes it after
     * returning.
     */
    private val cacheDirectory = File(context.applicationContext.cacheDir, "document_exports")

    fun export(source: Bitmap, spec: ProfessionalPrintSpec): File {
        require(!source.isRecycled && source.width > 0 && source.height > 0) { "复印图片无效" }
        if (!cacheDirectory.isDirectory && !cacheDirectory.mkdirs()) error("无法创建导出目录")
        // createTempFile picks a unique name, so repeated exports never overwrite one another.
        val output = File.createTempFile("multi_copy_", ".pdf", cacheDirectory)
        val document = PdfDocument()
        try {
            // Page size is in PDF points, 595 by 842 for portrait, with the two swapped for
            // landscape.
            val width = if (spec.landscape) A4_LONG else A4_SHORT
            val height = if (spec.landscape) A4_SHORT else A4_LONG
            val page = document.startPage(PdfDocument.PageInfo.Builder(width, height, 1).create())
            // finishPage runs even when drawing throws, so the page is never left open when the
            // document is written or closed.
            try { render(page.canvas, width.toFloat(), height.toFloat(), source, spec) }
            finally { document.finishPage(page) }
            FileOutputStream(output).use(document::writeTo)
            // An empty file counts as a failure, which sends it to the catch block to be deleted.
            if (output.length() <= 0L) error("专业复印 PDF 生成失败")
        } catch (error: Throwable) {
            output.delete()
            throw error
        } finally { document.close() }
        return output
    }

    private fun render(
        canvas: Canvas,
        pageWidth: Float,
        pageHeight: Float,
        source: Bitmap,
        spec: ProfessionalPrintSpec
    ) {
        canvas.drawColor(Color.WHITE)
        val margin = spec.marginMm * POINTS_PER_MM
        val gap = spec.gapMm * POINTS_PER_MM
        // Example for portrait with 2 columns: the 10 mm margin is about 28.35 pt and the 5 mm gap
        // about 14.17 pt, so (595 − 56.69 − 14.17) / 2 ≈ 262.1 pt per cell.
        val cellWidth = (pageWidth - margin * 2f - gap * (spec.grid.columns - 1)) / spec.grid.columns
        val cellHeight = (pageHeight - margin * 2f - gap * (spec.grid.rows - 1)) / spec.grid.rows
        // An error thrown here propagates to export, which deletes the partial file.
        require(cellWidth > 0f && cellHeight > 0f) { "当前边距和间距放不下复印件" }
        repeat(spec.copies) { index ->
            val row = index / spec.grid.columns
            val column = index % spec.grid.columns
            val left = margin + column * (cellWidth + gap)
            val top = margin + row * (cellHeight + gap)
            val bounds = fitCenter(source, RectF(left, top, left + cellWidth, top + cellHeight))
            canvas.drawBitmap(source, null, bounds, BITMAP_PAINT)
            if (spec.showCutMarks) drawCutMarks(canvas, bounds)
        }
    }

    private fun fitCenter(source: Bitmap, cell: RectF): RectF {
        // The smaller ratio makes the image fit on both axes, so a 1000×500 image in a 262×385
        // cell scales by 0.262 to 262×131 and is centred vertically.
        val scale = minOf(cell.width() / source.width, cell.height() / source.height)
        val width = source.width * scale
        val height = source.height * scale
        val left = cell.centerX() - width / 2f
        val top = cell.centerY() - height / 2f
        return RectF(left, top, left + width, top + height)
    }

    private fun drawCutMarks(canvas: Canvas, bounds: RectF) {
        // Each corner gets one horizontal and one vertical mark, starting 2 pt outside the image
        // and running 7 pt outward, so no mark touches the image.
        val length = 7f
        val offset = 2f
        listOf(
            floatArrayOf(bounds.left - offset - length, bounds.top, bounds.left - offset, bounds.top),
            floatArrayOf(bounds.left, bounds.top - offset - length, bounds.left, bounds.top - offset),
            floatArrayOf(bounds.right + offset, bounds.top, bounds.right + offset + length, bounds.top),
            floatArrayOf(bounds.right, bounds.top - offset - length, bounds.right, bounds.top - offset),
            floatArrayOf(bounds.left - offset - length, bounds.bottom, bounds.left - offset, bounds.bottom),
            floatArrayOf(bounds.left, bounds.bottom + offset, bounds.left, bounds.bottom + offset + length),
            floatArrayOf(bounds.right + offset, bounds.bottom, bounds.right + offset + length, bounds.bottom),
            floatArrayOf(bounds.right, bounds.bottom + offset, bounds.right, bounds.bottom + offset + length)
        ).forEach { canvas.drawLine(it[0], it[1], it[2], it[3], CUT_MARK_PAINT) }
    }

    companion object {
        private const val A4_SHORT = 595
        private const val A4_LONG = 842
        private const val POINTS_PER_MM = 72f / 25.4f
        /**
         * Bitmap filtering smooths the image when it is scaled down to the cell.
         */
        private val BITMAP_PAINT = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        private val CUT_MARK_PAINT = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(110, 110, 110)
            strokeWidth = 0.7f
        }
    }
}
