/*
 * A rectangle in coordinates normalized to 0..1; construction fails unless it lies within that
 * range and has positive width and height.
 */
package com.gallabex.fuyin.scanner.studio

data class SensitiveBox(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    init {
        require(left >= 0 && top >= 0 && right <= 1 && bottom <= 1 && left < right && top < bottom)
    }
}
