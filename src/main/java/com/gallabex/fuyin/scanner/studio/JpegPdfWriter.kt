/*
 * Writes a PDF 1.4 file with one page per JPEG, embedding each file's bytes unchanged as a
 * DCTDecode image. Object 1 is the catalog and object 2 the page tree, then each page takes three
 * objects: page, image, content stream. writeText and the image copy loop both advance position,
 * and object_ records it before each object, so the closing cross-reference table can give every
 * object's byte offset.
 */
package com.gallabex.fuyin.scanner.studio

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

object JpegPdfWriter {
    fun write(file: File, pages: List<JpegPdfPage>) {
        require(pages.isNotEmpty())
        FileOutputStream(file).use { stream ->
            var position = 0L
            // Slot 0 stands for the free object 0, so offsets[n] is object n's offset, since
            // objects are written in ascending order.
            val offsets = mutableListOf(0L)

            fun writeText(text: String) {
                // ISO-8859-1 gives one byte per character, keeping position equal to bytes
                // written.
                val bytes = text.toByteArray(Charsets.ISO_8859_1)
                stream.write(bytes)
                position += bytes.size
            }

            fun object_(number: Int, block: () -> Unit) {
                offsets += position
                writeText("$number 0 obj\n")
                block()
                writeText("\nendobj\n")
            }

            writeText("%PDF-1.4\n%âãÏÓ\n")
            object_(1) { writeText("<< /Type /Catalog /Pages 2 0 R >>") }
            // Two pages give "3 0 R 6 0 R".
            val kids = pages.indices.joinToString(" ") { index -> "${3 + index * 3} 0 R" }
            object_(2) { writeText("<< /Type /Pages /Count ${pages.size} /Kids [$kids] >>") }

            pages.forEachIndexed { index, page ->
                val pageObject = 3 + index * 3
                val imageObject = pageObject + 1
                val contentObject = pageObject + 2
                // Example: a 1000x2000 image on A4 gives scale min(0.595, 0.421) = 0.421, drawn
                // 420.945 x 841.89 and shifted right by 87.166.
                val scale = minOf(
                    page.widthPoints / page.imageWidth,
                    page.heightPoints / page.imageHeight,
                )
                val drawWidth = page.imageWidth * scale
                val drawHeight = page.imageHeight * scale
                object_(pageObject) {
                    val width = page.widthPoints.number()
                    val height = page.heightPoints.number()
                    writeText("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $width $height] /Resources << /XObject << /Im0 $imageObject 0 R >> >> /Contents $contentObject 0 R >>")
                }
                object_(imageObject) {
                    // Length is the file size because the JPEG bytes are copied verbatim below.
                    writeText("<< /Type /XObject /Subtype /Image /Width ${page.imageWidth} /Height ${page.imageHeight} /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${page.image.length()} >>\nstream\n")
                    page.image.inputStream().use { input ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE * 4)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            stream.write(buffer, 0, read)
                            // This copy bypasses writeText, so position must be advanced here or
                            // later offsets would be wrong.
                            position += read
                        }
                    }
                    writeText("\nendstream")
                }
                // Draws the image scaled to fit and centered on the page.
                val content = buildString {
                    append("q ")
                    // An image fills a unit square, so the cm matrix scales it to the drawn size
                    // and translates by the centering margins.
                    append(drawWidth.number()).append(" 0 0 ").append(drawHeight.number()).append(" ")
                    append(((page.widthPoints - drawWidth) / 2).number()).append(" ")
                    append(((page.heightPoints - drawHeight) / 2).number()).append(" cm /Im0 Do Q\n")
                }
                object_(contentObject) {
                    val length = content.toByteArray(Charsets.ISO_8859_1).size
                    writeText("<< /Length $length >>\nstream\n${content}endstream")
                }
            }

            // startxref must point at this byte offset.
            val xref = position
            // Each entry is exactly 20 bytes, as the format requires.
            writeText("xref\n0 ${offsets.size}\n0000000000 65535 f \n")
            offsets.drop(1).forEach { offset ->
                writeText("%010d 00000 n \n".format(Locale.US, offset))
            }
            writeText("trailer\n<< /Size ${offsets.size} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        }
    }

    /**
     * Locale.US forces a decimal point; a comma would break the PDF syntax.
     */
    private fun Float.number(): String = "%.3f".format(Locale.US, this)
}
