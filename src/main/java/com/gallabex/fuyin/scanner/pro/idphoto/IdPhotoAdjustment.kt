/*
 * Holds the user's zoom and pan for an ID photo and rejects out-of-range values when it is built.
 */
package com.gallabex.fuyin.scanner.pro.idphoto

data class IdPhotoAdjustment(
    val scale: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f
) {
    init {
        require(scale in 0.8f..2.2f)
        require(offsetX in -1f..1f && offsetY in -1f..1f)
    }
}
