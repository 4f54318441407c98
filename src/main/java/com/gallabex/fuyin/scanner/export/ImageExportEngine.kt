/*
 * Turns a front and/or back bitmap into an A4 PNG file in the app's cache. It checks the DPI,
 * creates a temporary file, sizes the page from the orientation, renders it through
 * DocumentPageRenderer into a flat ARGB bitmap, and passes that bitmap to PngDensityWriter along
 * with the DPI.
 */
package com.gallabex.fuyin.scanner.export

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File

internal class ImageExportEngine(context: Context) {
    private val cacheDirectory = File(context.applicationContext.cacheDir, EXPORT_CACHE_DIRECTORY)

    fun exportToCache(
        front: Bitmap?,
        back: Bitmap?,
        spec: PrintLayoutSpec,
        watermark: WatermarkSpec,
        dpi: Int = 300,
    ): File {
        // The accepted DPI range is 150..600 inclusive. For example, 300 dpi gives 2480 by 3508 px
        // in portrait.
        require(dpi in MIN_EXPORT_DPI..MAX_EXPORT_DPI) {
            "导出分辨率必须在 $MIN_EXPORT_DPI 到 $MAX_EXPORT_DPI DPI 之间"
        }
        ensureCacheDirectory()
        // The file is created before rendering, so each failure path below must delete it.
        val output = File.createTempFile(PNG_FILE_PREFIX, PNG_FILE_SUFFIX, cacheDirectory)

        // Landscape swaps the A4 width and height.
        val isPortrait = spec.pageOrientation == PageOrientation.PORTRAIT
        val pageWidthMm = if (isPortrait) A4_WIDTH_MM else A4_HEIGHT_MM
        val pageHeightMm = if (isPortrait) A4_HEIGHT_MM else A4_WIDTH_MM
        val width = mmToPixels(pageWidthMm, dpi)
        val height = mmToPixels(pageHeightMm, dpi)

        return try {
            val flattened = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            try {
                DocumentPageRenderer.render(
                    canvas = Canvas(flattened),
                    pageWidth = width.toFloat(),
                    pageHeight = height.toFloat(),
                    unitsPerMm = dpi / 25.4f,
                    rasterDpi = dpi,
                    front = front,
                    back = back,
                    layoutSpec = spec,
                    watermarkSpec = watermark,
                )
                PngDensityWriter.write(flattened, output, dpi, cacheDirectory)
            } finally {
                flattened.recycle()
            }
            output
        } catch (throwable: Throwable) {
            output.delete()
            throw throwable
        }
    }

    private fun ensureCacheDirectory() {
        // Checking first matters because mkdirs returns false when the directory already exists; a
        // plain file at this path fails the check.
        if (cacheDirectory.isDirectory) return
        check(cacheDirectory.mkdirs()) { "Unable to create the export cache directory." }
    }

    private companion object {
        const val EXPORT_CACHE_DIRECTORY = "document_exports"
        const val MIN_EXPORT_DPI = 150
        const val MAX_EXPORT_DPI = 600
        const val PNG_FILE_PREFIX = "print_export_"
        const val PNG_FILE_SUFFIX = ".png"
    }
}
