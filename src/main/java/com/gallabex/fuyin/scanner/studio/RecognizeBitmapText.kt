/*
 * Runs local OCR on the bitmap, closing the engine after each call, and returns the text.
 */
package com.gallabex.fuyin.scanner.studio

import android.graphics.Bitmap
import com.gallabex.fuyin.scanner.pro.ocr.LocalOcrEngine

internal suspend fun recognizeBitmapText(bitmap: Bitmap): String {
    return LocalOcrEngine().use { engine -> engine.recognize(bitmap).text }
}
