/*
 * An axis-aligned rectangle given by its edges; area turns negative if the edges are inverted.
 */
package com.gallabex.fuyin.scanner.studio

data class FrameDocument(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    val area: Float get() = (right - left) * (bottom - top)
}
