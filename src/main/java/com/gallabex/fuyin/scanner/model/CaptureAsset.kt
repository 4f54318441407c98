package com.gallabex.fuyin.scanner.model

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Offset

/** 当前拍摄资产。 */
data class CaptureAsset(
    val original: Bitmap,
    val corrected: Bitmap = original,
    val corners: List<Offset> = defaultCorners(),
    val warnings: List<String> = emptyList(),
    val id: String = "page_${System.nanoTime()}",
    val label: String = "",
    val rotationDegrees: Int = 0
)
