/*
 * Pairs a source bitmap with its full recognized text and lines.
 */
package com.gallabex.fuyin.scanner.pro.ocr

import android.graphics.Bitmap

data class OcrPage(
    val bitmap: Bitmap,
    val text: String,
    val lines: List<OcrLine>,
)
