/*
 * Holds per-frame measurements; defaults mean no document, zero light and sharpness, unit motion
 * and aspect.
 */
package com.gallabex.fuyin.scanner.studio

data class FrameQuality(
    val document: FrameDocument? = null,
    val light: Float = 0f,
    val sharpness: Float = 0f,
    val glare: Boolean = false,
    val unevenLight: Boolean = false,
    val motion: Float = 1f,
    val frameAspect: Float = 1f,
)
