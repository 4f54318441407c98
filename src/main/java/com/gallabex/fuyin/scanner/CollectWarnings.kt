/*
 * Analyzes a bitmap's image quality and returns only the message text of each warning found.
 */
package com.gallabex.fuyin.scanner

import android.graphics.Bitmap

import com.gallabex.fuyin.scanner.processing.ImageQualityAnalyzer

internal suspend fun collectWarnings(bitmap: Bitmap): List<String> {
    return ImageQualityAnalyzer.analyze(bitmap).warnings.map { it.message }
}
