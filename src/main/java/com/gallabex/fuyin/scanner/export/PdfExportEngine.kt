/*
 * Draws an optional front and back bitmap onto a single PDF page and saves it as a temp file in
 * the app cache's export folder. exportToCache picks the page size from the spec's orientation and
 * delegates all drawing to DocumentPageRenderer at 300 DPI. It then writes and closes the
 * document; on any failure it deletes the file and rethrows.
 */
package com.gallabex.fuyin.scanner.export

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfDocument
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Builds a one-page A4 PDF in the app-private cache directory.
 *
 * PDF coordinates are points (1/72 inch); a landscape page swaps the 595 by 842 pt dimensions.
 */
internal class PdfExportEngine(context: Context) {
    private val cacheDirectory = File(context.applicationContext.cacheDir, EXPORT_CACHE_DIRECTORY)

    @Throws(IOException::class)
    fun exportToCache(
        front: Bitmap?,
        back: Bitmap?,
        spec: PrintLayoutSpec,
        watermark: WatermarkSpec,
    ): File {
        // A folder that cannot be created raises IllegalStateException before any temp file
        // exists.
        ensureCacheDirectory()
        val outputFile = File.createTempFile(PDF_FILE_PREFIX, PDF_FILE_SUFFIX, cacheDirectory)
        val document = PdfDocument()
        try {
            // Any orientation other than PORTRAIT gives the landscape size.
            val pageWidth = if (spec.pageOrientation == PageOrientation.PORTRAIT) 595 else 842
            val pageHeight = if (spec.pageOrientation == PageOrientation.PORTRAIT) 842 else 595
            document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()).apply {
                try {
                    // Either bitmap may be null; DocumentPageRenderer decides how they are placed
                    // and rasterised from the layout spec.
                    DocumentPageRenderer.render(
                        canvas = canvas,
                        pageWidth = pageWidth.toFloat(),
                        pageHeight = pageHeight.toFloat(),
                        unitsPerMm = PDF_POINTS_PER_MM,
                        rasterDpi = 300,
                        front = front,
                        back = back,
                        layoutSpec = spec,
                        watermarkSpec = watermark,
                    )
                } finally {
                    // Finishing the page in finally means writeTo and close never run against an
                    // open page when rendering throws.
                    document.finishPage(this)
                }
            }
            FileOutputStream(outputFile).use { output -> document.writeTo(output) }
            return outputFile
        } catch (error: Throwable) {
            // The incomplete file is deleted and the error is rethrown unchanged.
            outputFile.delete()
            throw error
        } finally {
            document.close()
        }
    }

    private fun ensureCacheDirectory() {
        if (!cacheDirectory.isDirectory && !cacheDirectory.mkdirs()) {
            error("Unable to create the export cache directory.")
        }
    }

    private companion object {
        const val EXPORT_CACHE_DIRECTORY = "document_exports"
        /**
         * Converts layout millimetres into points: 25.4 mm is 72 points, so 10 mm is about 28.35
         * points.
         */
        val PDF_POINTS_PER_MM = 72f / 25.4f
        const val PDF_FILE_PREFIX = "print_export_"
        const val PDF_FILE_SUFFIX = ".pdf"
    }
}
