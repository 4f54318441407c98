/*
 * Merges, splits or shrinks PDFs by turning pages into images and saving them as a new PDF. All
 * three public methods call rebuild. For each input URI, rebuild opens it read-only, draws every
 * selected page into a bitmap using PdfRenderer at the chosen compression scale, and draws that
 * bitmap onto a new page of the original size. The result is saved as a temp file in the cache
 * "document_exports" folder. Output pages are images only, so any text in the source is no longer
 * selectable.
 */
package com.gallabex.fuyin.scanner.pro.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import kotlin.math.roundToInt

class PdfToolkit(
    context: Context
) {
    private val appContext =
        context.applicationContext
    private val cacheDirectory =
        File(appContext.cacheDir, "document_exports")

    fun merge(
        inputs: List<Uri>,
        compression: PdfCompression = PdfCompression.CLEAR
    ): File {
        // Each input uses an empty selection, so every page of every file is kept, in the order
        // the files are given.
        require(inputs.size >= 2) { "请至少选择两份 PDF" }
        return rebuild(
            inputs.map {
                it to PdfPageSelection(emptySet<Int>())
            },
            compression,
            prefix = "merged_"
        )
    }

    fun split(
        input: Uri,
        selection: PdfPageSelection,
        compression: PdfCompression = PdfCompression.CLEAR
    ): File = rebuild(listOf(input to selection), compression, prefix = "split_")

    /**
     * All pages are kept. Only the render scale changes, so the image resolution changes but the
     * page size does not.
     */
    fun compress(input: Uri, compression: PdfCompression): File =
        rebuild(listOf(input to PdfPageSelection(emptySet<Int>())), compression, prefix = "compressed_")

    private fun rebuild(
        inputs: List<Pair<Uri, PdfPageSelection>>,
        compression: PdfCompression,
        prefix: String
    ): File {
        if (!cacheDirectory.isDirectory && !cacheDirectory.mkdirs()) error("无法创建导出目录")
        val output = File.createTempFile(prefix, ".pdf", cacheDirectory)
        val document = PdfDocument()
        try {
            // This counter carries on across inputs, so merged pages are numbered from 1 to N in
            // one sequence.
            var outputPageNumber = 1
            inputs.forEach { (uri, selection) ->
                openDescriptor(uri).use { descriptor ->
                    PdfRenderer(descriptor).use { renderer ->
                        val pages = selection.zeroBasedIndices(renderer.pageCount)
                        // If the selected pages are all outside the document, the whole rebuild
                        // stops, and the catch below deletes the output file.
                        require(pages.isNotEmpty()) { "选择的页码不在文档范围内" }
                        pages.forEach { pageIndex ->
                            renderer.openPage(pageIndex).use { page ->
                                val width = page.width.coerceAtLeast(1)
                                val height = page.height.coerceAtLeast(1)
                                // The bitmap size is the page size times the scale. For example, a
                                // 595x842 page at SMALL (0.72) gives a 428x606 bitmap, and at
                                // CLEAR (1.5) gives 893x1263.
                                val bitmap = Bitmap.createBitmap(
                                    (width * compression.renderScale).roundToInt().coerceAtLeast(1),
                                    (height * compression.renderScale).roundToInt().coerceAtLeast(1),
                                    Bitmap.Config.ARGB_8888
                                )
                                try {
                                    // Starting from white means parts of the page with nothing
                                    // drawn come out white instead of transparent.
                                    bitmap.eraseColor(Color.WHITE)
                                    val matrix = Matrix().apply {
                                        // Scaling by the same factor as the bitmap makes the page
                                        // fill the whole bitmap.
                                        setScale(compression.renderScale, compression.renderScale)
                                    }
                                    page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_PRINT)
                                    // The output page keeps the source page size in points, so the
                                    // bitmap is drawn back at that size.
                                    val pdfPage = document.startPage(PdfDocument.PageInfo.Builder(width, height, outputPageNumber).create())
                                    try {
                                        pdfPage.canvas.drawColor(Color.WHITE)
                                        pdfPage.canvas.drawBitmap(bitmap, null, RectF(0f, 0f, width.toFloat(), height.toFloat()), BITMAP_PAINT)
                                    } finally {
                                        document.finishPage(pdfPage)
                                    }
                                    // The counter only goes up after a page has actually been
                                    // added.
                                    outputPageNumber += 1
                                } finally {
                                    // Freeing each bitmap right away means only one page's pixels
                                    // are held in memory at a time.
                                    bitmap.recycle()
                                }
                            }
                        }
                    }
                }
            }
            output.outputStream().use { document.writeTo(it) }
            check(output.length() > 0L) { "PDF 处理失败" }
            return output
        } catch (throwable: Throwable) {
            // The incomplete output file is removed before the error is passed on to the caller.
            output.delete()
            throw throwable
        } finally {
            document.close()
        }
    }

    /**
     * If the content resolver returns no descriptor, an error is raised instead.
     */
    private fun openDescriptor(uri: Uri): ParcelFileDescriptor =
        appContext.contentResolver.openFileDescriptor(uri, "r") ?: error("无法打开所选 PDF")

    private companion object {
        // Bitmap filtering smooths the image when it is scaled down onto the page.
        val BITMAP_PAINT = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    }
}
