/*
 * Per-frame result of the capture gate, with defaults for before any frame.
 */
package com.gallabex.fuyin.scanner.studio

data class LiveCaptureStatus(
    val message: String = "将证件四边完整放入画面",
    val document: FrameDocument? = null,
    val stableProgress: Float = 0f,
    val captureToken: Long = 0L,
    val frameAspect: Float = 1f
)
