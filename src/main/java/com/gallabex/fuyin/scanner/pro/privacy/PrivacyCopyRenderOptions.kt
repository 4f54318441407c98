/*
 * Holds colours and watermark settings for drawing a privacy copy, validated at construction.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import android.graphics.Color

data class PrivacyCopyRenderOptions(
    val redactionColor: Int = Color.BLACK,
    val watermarkColor: Int = Color.rgb(180, 35, 24),
    val watermarkOpacity: Float = 0.22f,
    val watermarkAngleDegrees: Float = -26f,
    val backgroundColor: Int = Color.WHITE,
) {
    init {
        // Closed range: 0.08 and 0.50 pass, while 0.05 throws IllegalArgumentException.
        require(watermarkOpacity in 0.08f..0.50f) {
            "Watermark opacity must stay between 0.08 and 0.50."
        }
        // NaN or infinity throws.
        require(watermarkAngleDegrees.isFinite()) { "Watermark angle must be finite." }
    }
}
