/*
 * One line of recognized text with the edges of its bounding box.
 */
package com.gallabex.fuyin.scanner.studio

data class RecognizedLine(
    val text: String,
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
)
