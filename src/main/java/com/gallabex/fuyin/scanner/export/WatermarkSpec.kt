/*
 * Holds text watermark settings and checks them on construction with require, so every instance
 * has opacity within 0..1, positive finite text size, finite angle and non-negative spacings; bad
 * values throw IllegalArgumentException.
 */
package com.gallabex.fuyin.scanner.export

/**
 * Mode follows the text when omitted: blank or whitespace-only text gives NONE, anything else
 * SINGLE.
 */
data class WatermarkSpec(
    val text: String = "",
    val mode: WatermarkMode = if (text.isBlank()) WatermarkMode.NONE else WatermarkMode.SINGLE,
    val color: Int = 0xFFB42318.toInt(),
    val opacity: Float = 0.20f,
    val textSizeMm: Double = 4.5,
    val angleDegrees: Float = -30f,
    val horizontalSpacingMm: Double = 18.0,
    val verticalSpacingMm: Double = 14.0
) {
    init {
        require(opacity.isFinite() && opacity in 0f..1f) {
            "Watermark opacity must be between 0 and 1."
        }
        require(textSizeMm.isFinite() && textSizeMm > 0.0) {
            "Watermark text size must be finite and greater than zero."
        }
        require(angleDegrees.isFinite()) { "Watermark angle must be finite." }
        require(horizontalSpacingMm.isFinite() && horizontalSpacingMm >= 0.0) {
            "Horizontal watermark spacing must be finite and non-negative."
        }
        require(verticalSpacingMm.isFinite() && verticalSpacingMm >= 0.0) {
            "Vertical watermark spacing must be finite and non-negative."
        }
    }
}
