/*
 * Exports OCR pages to a PDF whose visible content is each page image, with each recognized text
 * line drawn as white text underneath it so the text can be searched. export() creates a temp file
 * in the cache "document_exports" folder and opens one PdfDocument page per OcrPage. On each page,
 * fitRect picks where the image goes, drawSearchLayer places the text relative to that rectangle,
 * and the bitmap is drawn last so it covers the text. The temp file is deleted if anything fails.
 */
package com.gallabex.fuyin.scanner.pro.ocr

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import java.io.File

class SearchablePdfExporter(context: Context) {
    private val cacheDirectory = File(context.applicationContext.cacheDir, "document_exports")

    fun export(document: OcrDocument): File {
        if (!cacheDirectory.isDirectory &&
            !cacheDirectory.mkdirs()
        ) {
            error("无法创建导出目录")
        }
        // Each export gets a unique name, so earlier exports in the folder are not overwritten.
        val file = File.createTempFile("searchable_", ".pdf", cacheDirectory)
        val pdf = PdfDocument()
        try {
            // PDF page numbers start at 1, which is why index + 1 is used. Every page is 595 by
            // 842 points no matter how big the bitmap is.
            document.pages.forEachIndexed { index, page ->
                val pageInfo =
                    PdfDocument.PageInfo.Builder(
                            PAGE_WIDTH,
                            PAGE_HEIGHT,
                            index + 1
                        )
                        .create()
                val pdfPage = pdf.startPage(pageInfo)
                try {
                    val canvas = pdfPage.canvas
                    canvas.drawColor(Color.WHITE)
                    val destination =
                        fitRect(
                            sourceWidth = page.bitmap.width,
                            sourceHeight = page.bitmap.height
                        )
                    // The text layer must be drawn before the bitmap, because the bitmap is opaque
                    // and hides whatever is underneath it.
                    drawSearchLayer(canvas, page, destination)
                    canvas.drawBitmap(
                        page.bitmap,
                        null,
                        destination,
                        BITMAP_PAINT
                    )
                } finally {
                    // The page is finished even if drawing throws, so the document is not left
                    // with a page still open.
                    pdf.finishPage(pdfPage)
                }
            }
            file.outputStream().use { pdf.writeTo( it ) }
            // An empty file counts as a failure and is handled by the catch below.
            check(file.length() > 0L) { "可搜索 PDF 生成失败" }
            return file
        } catch (throwable: Throwable) {
            // The half-written temp file is removed before the error is passed on to the caller.
            file.delete()
            throw throwable
        } finally {
            pdf.close()
        }
    }

    // White text drawn underneath the page image: hidden on screen but keeps the PDF searchable.
    private fun drawSearchLayer(
        canvas: Canvas,
        page: OcrPage,
        destination: RectF
    ) {
        // The line bounds are multiplied by the destination size, so they are treated as fractions
        // of the image, from 0 to 1.
        page.lines.forEach { line ->
            val left =
                destination.left +
                    line.bounds.left *
                    destination.width()
            val top =
                destination.top +
                    line.bounds.top *
                    destination.height()
            val right =
                destination.left +
                    line.bounds.right *
                    destination.width()
            val bottom =
                destination.top +
                    line.bounds.bottom *
                    destination.height()
            val bounds =
                RectF(left, top, right, bottom)
            // The text size is 78% of the box height, with a minimum of 4 points. For example, a
            // 20-point-high box gives 15.6.
            val textSize =
                (bounds.height() * 0.78f)
                    .coerceAtLeast( 4f )
            val paint =
                Paint(Paint.ANTI_ALIAS_FLAG)
                    .apply {
                        color = Color.WHITE
                        this.textSize = textSize
                    }
            // Taking the descent away from the bottom keeps letters that hang below the line, such
            // as g or y, inside the box.
            val baseline = bounds.bottom - paint.fontMetrics.descent
            canvas.drawText(
                line.text,
                bounds.left,
                baseline,
                paint
            )
        }
    }

    /**
     * Scales the image to fit inside the margins while keeping its shape, then centers it. For
     * example, a 1000x2000 image gives scale = min(539/1000, 786/2000) = 0.393, so it becomes
     * 393x786 placed at (101, 28).
     */
    private fun fitRect(
        sourceWidth: Int,
        sourceHeight: Int
    ): RectF {
        val maxWidth = PAGE_WIDTH - MARGIN * 2f
        val maxHeight = PAGE_HEIGHT - MARGIN * 2f
        val scale =
            minOf(
                maxWidth / sourceWidth,
                maxHeight / sourceHeight
            )
        val width = sourceWidth * scale
        val height = sourceHeight * scale
        val left = (PAGE_WIDTH - width) / 2f
        val top = (PAGE_HEIGHT - height) / 2f
        return RectF(
            left,
            top,
            left + width,
            top + height
        )
    }

    private companion object {
        const val PAGE_WIDTH = 595
        const val PAGE_HEIGHT = 842
        const val MARGIN = 28f

        val BITMAP_PAINT = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    }
}
