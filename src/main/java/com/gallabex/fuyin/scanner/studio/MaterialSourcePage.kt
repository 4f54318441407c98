package com.gallabex.fuyin.scanner.studio

/**
 * A zero width or height makes aspect Infinity or NaN rather than throwing.
 */
data class MaterialSourcePage(
    val id: String,
    val path: String,
    val label: String,
    val width: Int,
    val height: Int,
    val sizing: CopySizing = CopySizing.FIT,
    val rotation: Int = 0
) {
    // Width-to-height ratio as displayed; a quarter-turn rotation swaps the sides.
    val aspect: Float
        get() = if (rotation % 180 == 0) width.toFloat() / height else height.toFloat() / width
}
