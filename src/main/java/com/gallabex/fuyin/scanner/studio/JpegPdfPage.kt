/*
 * Pairs a JPEG file and its pixel size with page size in points, A4 by default.
 */
package com.gallabex.fuyin.scanner.studio

import java.io.File

data class JpegPdfPage(
    val image: File,
    val imageWidth: Int,
    val imageHeight: Int,
    val widthPoints: Float = 595.276f,
    val heightPoints: Float = 841.89f,
)
