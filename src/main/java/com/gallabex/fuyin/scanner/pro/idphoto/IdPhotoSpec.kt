/*
 * Defines ID photo sizes in millimetres and converts them to pixel dimensions at a print
 * resolution from 150 to 600 dpi.
 */
package com.gallabex.fuyin.scanner.pro.idphoto

import kotlin.math.roundToInt

enum class IdPhotoSpec(val displayName: String, val widthMm: Float, val heightMm: Float) {
    SMALL_ONE_INCH("小一寸 22×32mm", 22f, 32f),
    ONE_INCH("一寸 25×35mm", 25f, 35f),
    SOCIAL_SECURITY("社保照 26×32mm", 26f, 32f),
    PASSPORT("护照照 33×48mm", 33f, 48f),
    TWO_INCH("二寸 35×49mm", 35f, 49f);

    fun pixels(dpi: Int = 300): Pair<Int, Int> {
        require(dpi in 150..600)
        // Millimetres become inches at 25.4 per inch, are multiplied by dpi and then rounded;
        // ONE_INCH at 300 dpi gives 295×413.
        val width = (widthMm / 25.4f * dpi).roundToInt()
        val height = (heightMm / 25.4f * dpi).roundToInt()
        return width to height
    }
}
