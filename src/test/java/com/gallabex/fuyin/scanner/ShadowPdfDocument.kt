package com.gallabex.fuyin.scanner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Robolectric's native runtime has no PdfDocument, so each page is drawn into a bitmap of one pixel
 * a point, and writeTo writes a bare PDF naming each page's MediaBox. [written] keeps the pages of
 * the last document written, [writtenText] the strings drawText drew on each of them.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<Bitmap>()
    private var current: Bitmap? = null
    private val texts = mutableListOf<MutableList<String>>()

    @Implementation
    protected fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        check(current == null) { "The previous page is not finished" }
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)
        current = bitmap
        val text = mutableListOf<String>().also { texts += it }
        val canvas = object : Canvas(bitmap) {
            override fun drawText(value: String, x: Float, y: Float, paint: Paint) = super.drawText(value, x, y, paint).also { text += value }
        }
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas),
            ClassParameter.from(PdfDocument.PageInfo::class.java, info),
        )
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        pages += checkNotNull(current) { "No page is started" }
        current = null
    }

    @Implementation
    protected fun writeTo(output: OutputStream) {
        check(current == null) { "The last page is not finished" }
        val kids = pages.indices.joinToString(" ") { "${it + 3} 0 R" }
        val text = StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n")
            .append("2 0 obj << /Type /Pages /Kids [$kids] /Count ${pages.size} >> endobj\n")
        pages.forEachIndexed { index, page ->
            text.append("${index + 3} 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ${page.width} ${page.height}] >> endobj\n")
        }
        output.write(text.append("trailer << /Root 1 0 R >>\n%%EOF\n").toString().toByteArray())
        written = pages.toList()
        writtenText = texts.toList()
    }

    companion object {
        @JvmStatic
        var written: List<Bitmap> = emptyList()

        @JvmStatic
        var writtenText: List<List<String>> = emptyList()

        /** Page sizes in points, read back from a written file. */
        fun pageSizes(pdf: java.io.File): List<Pair<Int, Int>> =
            Regex("/MediaBox \\[0 0 (\\d+) (\\d+)]").findAll(pdf.readText()).map { it.groupValues[1].toInt() to it.groupValues[2].toInt() }.toList()
    }
}
