/*
 * Holds page and card sizes plus unit conversions. mmToPixels rounds to the nearest pixel, so 297
 * mm at 300 dpi becomes 3508. mmToPoints keeps the fraction at 72 points per inch, so 210 mm
 * becomes about 595.28. Both conversions reject negative or non-finite input.
 */
package com.gallabex.fuyin.scanner.export

import kotlin.math.roundToInt

/** DIN A4 portrait dimensions. */
internal const val A4_WIDTH_MM = 210.0
internal const val A4_HEIGHT_MM = 297.0
internal const val A4_WIDTH_POINTS = 595
internal const val A4_HEIGHT_POINTS = 842
internal const val DEFAULT_EXPORT_DPI = 300

/** Card dimensions: 85.6 by 53.98 mm. */
internal const val ID_CARD_WIDTH_MM = 85.6
internal const val ID_CARD_HEIGHT_MM = 53.98
internal const val PDF_SAFE_CONTENT_WIDTH_MM = 185.5

internal fun mmToPixels(mm: Double, dpi: Int = DEFAULT_EXPORT_DPI): Int {
    require(mm.isFinite() && mm >= 0.0) { "Millimetres must be finite and non-negative." }
    require(dpi > 0) { "DPI must be greater than zero." }
    return (mm * dpi / 25.4).roundToInt()
}

internal fun mmToPoints(mm: Double): Float {
    require(mm.isFinite() && mm >= 0.0) { "Millimetres must be finite and non-negative." }
    return (mm * 72.0 / 25.4).toFloat()
}
