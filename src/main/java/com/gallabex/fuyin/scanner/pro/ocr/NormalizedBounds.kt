/*
 * Holds a rectangle as fractions of the source image's width and height, each edge in 0..1.
 * fromPixels divides pixel edges by the image size and clamps them, so boxes that spill past the
 * image still pass the init checks.
 */
package com.gallabex.fuyin.scanner.pro.ocr

import android.graphics.Rect
import kotlin.ranges.coerceIn

data class NormalizedBounds(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
) {
    init {
        require(left in 0f..1f && top in 0f..1f && right in 0f..1f && bottom in 0f..1f)
        // Clamping does not reorder edges, so a pixel rect with right less than left still fails
        // here.
        require(right >= left && bottom >= top)
    }

    val width: Float get() = right - left
    val height: Float get() = bottom - top

    companion object {
        fun from(rect: Rect, sourceWidth: Int, sourceHeight: Int): NormalizedBounds =
            fromPixels(rect.left, rect.top, rect.right, rect.bottom, sourceWidth, sourceHeight)

        fun fromPixels(
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            sourceWidth: Int,
            sourceHeight: Int,
        ): NormalizedBounds {
            require(sourceWidth > 0 && sourceHeight > 0)
            return NormalizedBounds(
                left = (left.toFloat() / sourceWidth).coerceIn(0f, 1f),
                top = (top.toFloat() / sourceHeight).coerceIn(0f, 1f),
                right = (right.toFloat() / sourceWidth).coerceIn(0f, 1f),
                bottom = (bottom.toFloat() / sourceHeight).coerceIn(0f, 1f),
            )
        }
    }
}
