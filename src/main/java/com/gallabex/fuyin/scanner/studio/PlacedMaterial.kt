/*
 * Position and size in millimetres of one source item on an output sheet.
 */
package com.gallabex.fuyin.scanner.studio

data class PlacedMaterial(
    val sourceIndex: Int,
    val sheetIndex: Int,
    val leftMm: Float,
    val topMm: Float,
    val widthMm: Float,
    val heightMm: Float,
)
