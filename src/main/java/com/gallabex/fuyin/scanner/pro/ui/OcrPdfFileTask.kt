/*
 * Wraps one recognized document so that a coroutine can export it as a PDF file.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import com.gallabex.fuyin.scanner.pro.ocr.OcrDocument
import com.gallabex.fuyin.scanner.pro.ocr.SearchablePdfExporter
import java.io.File

// Writes the recognized document to a searchable PDF.
internal class OcrPdfFileTask(private val context: Context, private val recognized: OcrDocument) {
    /**
     * Builds a new exporter on each call and returns the file that it produces.
     */
    suspend fun export(): File {
        return SearchablePdfExporter(context).export(recognized)
    }
}
