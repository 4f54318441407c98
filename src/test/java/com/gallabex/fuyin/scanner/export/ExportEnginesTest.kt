/*
 * Checks the three export engines against the pixels and bytes they actually write. The PDF
 * engines are checked through ShadowPdfDocument, whose pages are bitmaps at one pixel a point and
 * whose file names each page's MediaBox. The image engine is checked through the PNG it writes to
 * the cache. Page content is measured with runs, which counts stretches of non-white pixels, so
 * every size asserted is in points. Each loop iteration exports anew, and
 * ShadowPdfDocument.written holds only the last document.
 */
package com.gallabex.fuyin.scanner.export

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.test.core.app.ApplicationProvider
import com.gallabex.fuyin.scanner.ShadowPdfDocument
import com.gallabex.fuyin.scanner.model.PaperSize
import java.io.DataInputStream
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.gallabex.fuyin.scanner.model.ColorMode as PageColorMode

/**
 * NATIVE graphics mode lets the engines' drawing land in real pixels that getPixel can read back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowPdfDocument::class])
class ExportEnginesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun filled(width: Int, height: Int, color: Int) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** Lengths of the runs of non-white pixels along a row (or a column). */
    private fun Bitmap.runs(index: Int, row: Boolean): List<Int> {
        val line = if (row) List(width) { getPixel(it, index) } else List(height) { getPixel(index, it) }
        // Each pixel becomes a space if white or an x otherwise, and the string is split on
        // spaces. For white, blue, blue, white, blue the result is [2, 1]. Any non-white tint,
        // watermark text included, counts as part of a run.
        return line.joinToString("") { if (it == Color.WHITE) " " else "x" }.split(" ").filter { it.isNotEmpty() }.map { it.length }
    }

    @Test
    fun idCardSidesLieAtRealSizeOnOneA4PageInEachColourModeWithOrWithoutWatermark() {
        // Millimetres to points: 72 points an inch over 25.4 mm an inch, so 85.6 mm is about 242.6
        // points and 53.98 mm about 153.0.
        val points = 72.0 / 25.4
        for (mode in ColorMode.values()) for (text in listOf("", "仅供办理使用")) {
            // 400 by 252 has nearly the shape of an ID-1 card (85.6 by 53.98 mm), so each side
            // should fill a card-sized box. The ColorMode here is the export one, not the model
            // enum aliased as PageColorMode.
            val file = PdfExportEngine(context).exportToCache(filled(400, 252, Color.BLUE), filled(400, 252, Color.BLUE), PrintLayoutSpec(colorMode = mode), WatermarkSpec(text))
            assertEquals(listOf(595 to 842), ShadowPdfDocument.pageSizes(file))
            val page = ShadowPdfDocument.written.single()
            // A column down the page centre crosses both cards, so it must give exactly two runs,
            // each one card high.
            val heights = page.runs(page.width / 2, row = false)
            assertEquals(2, heights.size)
            heights.forEach { assertEquals(53.98 * points, it.toDouble(), 1.5) }
            // This is the top edge of the first card. Top + 76 is about halfway down a 153-point
            // card, so a row there crosses the card's full width.
            val top = (0 until page.height).first { page.getPixel(page.width / 2, it) != Color.WHITE }
            val width = page.runs(top + 76, row = true).single()
            assertEquals(85.6 * points, width.toDouble(), 1.5)
            val left = (page.width - width) / 2
            // The reference pixel sits four points in from the card's corner, inside the card but
            // clear of its edge.
            val corner = page.getPixel(left + 4, top + 4)
            when (mode) {
                ColorMode.COLOR -> assertEquals(Color.BLUE, corner)
                // Blue must turn into a dark grey: equal red and blue, below half brightness.
                ColorMode.GRAYSCALE -> assertTrue(Color.red(corner) == Color.blue(corner) && Color.blue(corner) < 128)
                ColorMode.BLACK_AND_WHITE -> assertEquals(Color.BLACK, corner)
            }
            // The scan stays four points inside the card on each side and ends at top + 148, short
            // of the card's 153-point height. A pixel more than 20 off the reference in any
            // channel counts as a mark.
            val marked = (top + 4 until top + 148).any { y ->
                (left + 4 until left + width - 4).any { x ->
                    val pixel = page.getPixel(x, y)
                    maxOf(abs(Color.red(pixel) - Color.red(corner)), abs(Color.green(pixel) - Color.green(corner)), abs(Color.blue(pixel) - Color.blue(corner))) > 20
                }
            }
            // In every colour mode, an empty watermark text must leave the card untouched and a
            // non-empty one must show. The message names the failing case.
            assertEquals("$mode «$text»", text.isNotEmpty(), marked)
        }
    }

    @Test
    fun pagesAreEachFittedToTheChosenPaper() {
        // This is twelve millimetres in points, about 34.02, expected on each side of a fitted
        // page.
        val margin = 12 * 72 / 25.4
        // These are the expected paper sizes in whole points; for example, A5 is 148 mm (419.5) by
        // 210 mm (595.3). A4's height here is 841, while the card test above expects 842; these
        // are the exact values each engine is held to.
        for ((paper, size) in listOf(PaperSize.A4 to (595 to 841), PaperSize.A5 to (419 to 595), PaperSize.LETTER to (612 to 792))) {
            // A tall, a wide and a square page, so that one page hits the height limit and another
            // the width limit.
            val pages = listOf(filled(300, 600, Color.BLACK), filled(600, 300, Color.BLACK), filled(500, 500, Color.BLACK))
            val file = MultiPagePdfExportEngine(context).exportToCache(pages, PageColorMode.ORIGINAL, paper, WatermarkSpec())
            assertEquals(List(3) { size }, ShadowPdfDocument.pageSizes(file))
            val (tall, wide) = ShadowPdfDocument.written
            // The tall page is bound by height. On A4 that is 841 - 2 × 34.02 ≈ 773 points, and
            // its width is then about 386, well inside the margins.
            assertEquals(size.second - 2 * margin, tall.runs(size.first / 2, row = false).single().toDouble(), 1.5)
            // The wide page is bound by width. On A4 that is 595 - 68.03 ≈ 527 points across.
            assertEquals(size.first - 2 * margin, wide.runs(size.second / 2, row = true).single().toDouble(), 1.5)
        }
        // Black and white keeps the black half of a black-and-white page black.
        val halves = filled(300, 600, Color.WHITE).apply { Canvas(this).drawRect(0f, 0f, 300f, 300f, Paint()) }
        MultiPagePdfExportEngine(context).exportToCache(listOf(halves), PageColorMode.BLACK_WHITE, PaperSize.A4, WatermarkSpec())
        val page = ShadowPdfDocument.written.single()
        // The image spans about 34 to 807 points down an A4 page. A quarter down (210) falls in
        // its black half, and three quarters down (630) in its white half.
        assertEquals(listOf(Color.BLACK, Color.WHITE), listOf(page.height / 4, page.height * 3 / 4).map { page.getPixel(page.width / 2, it) })
    }

    @Test
    fun pngCarriesItsDensityChunkAndRefusesOutOfRangeDpi() {
        val front = filled(400, 252, Color.BLUE)
        val spec = PrintLayoutSpec(sides = PrintSides.FRONT_ONLY)
        // Pixels per metre are dpi / 0.0254, rounded: 200 gives 7874 and 300 gives 11811.
        for ((dpi, perMetre) in listOf(200 to 7874, 300 to 11811)) {
            val file = ImageExportEngine(context).exportToCache(front, null, spec, WatermarkSpec(), dpi)
            val bytes = file.readBytes()
            // ISO-8859-1 maps each byte to one char, so the string index of the pHYs type is its
            // byte offset. The 9 bytes after it are the PNG pHYs body: X and Y pixels per unit as
            // 4-byte big-endian ints, then a unit byte where 1 means the metre.
            val chunk = DataInputStream(bytes.inputStream(String(bytes, Charsets.ISO_8859_1).indexOf("pHYs") + 4, 9))
            assertEquals(listOf(perMetre, perMetre, 1), listOf(chunk.readInt(), chunk.readInt(), chunk.readByte().toInt()))
            // The PNG is an A4-wide page at the chosen dpi, whatever the card's own pixel size.
            assertEquals(mmToPixels(A4_WIDTH_MM, dpi), BitmapFactory.decodeFile(file.path).width)
        }
        // 100 dpi is below the range the message names, so the engine must throw rather than write
        // a file.
        val error = assertThrows(IllegalArgumentException::class.java) {
            ImageExportEngine(context).exportToCache(front, null, spec, WatermarkSpec(), dpi = 100)
        }
        assertEquals("导出分辨率必须在 150 到 600 DPI 之间", error.message)
    }
}
