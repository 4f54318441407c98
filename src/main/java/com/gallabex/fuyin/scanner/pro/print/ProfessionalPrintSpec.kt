/*
 * Holds the settings for one page, rejecting more than 12 copies, more copies than grid cells, or
 * margins and gaps out of range.
 */
package com.gallabex.fuyin.scanner.pro.print

data class ProfessionalPrintSpec(
    val copies: Int = 4,
    val grid: CopyGrid = CopyGrid(2, 2),
    val landscape: Boolean = false,
    val marginMm: Float = 10f,
    val gapMm: Float = 5f,
    val showCutMarks: Boolean = true
) {
    init {
        require(copies in 1..12)
        require(copies <= grid.capacity)
        require(marginMm in 0f..30f && gapMm in 0f..20f)
    }
}
