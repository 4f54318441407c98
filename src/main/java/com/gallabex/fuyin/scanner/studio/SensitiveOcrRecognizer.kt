/*
 * Runs local OCR on one bitmap, creating an engine for each call and closing it through use.
 */
package com.gallabex.fuyin.scanner.studio

import android.graphics.Bitmap
import com.gallabex.fuyin.scanner.pro.ocr.LocalOcrEngine
import com.gallabex.fuyin.scanner.pro.ocr.OcrPage

internal class SensitiveOcrRecognizer(private val bitmap: Bitmap) {
    suspend fun recognize(): OcrPage = LocalOcrEngine().use { it.recognize(bitmap) }
}
