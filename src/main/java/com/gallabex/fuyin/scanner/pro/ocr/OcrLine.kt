/*
 * One recognized text line with its normalized box and optional confidence.
 */
package com.gallabex.fuyin.scanner.pro.ocr

data class OcrLine(
    val text: String,
    val bounds: NormalizedBounds,
    val confidence: Float? = null,
)
