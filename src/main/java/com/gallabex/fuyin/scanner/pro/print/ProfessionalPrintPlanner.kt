/*
 * Maps 1 to 12 copies to a grid with enough cells from a fixed table, so 5 or 6 copies get 2
 * columns by 3 rows.
 */
package com.gallabex.fuyin.scanner.pro.print

object ProfessionalPrintPlanner {
    fun suggestedGrid(copies: Int): CopyGrid {
        require(copies in 1..12)
        return when (copies) {
            1 -> CopyGrid(1, 1)
            2 -> CopyGrid(1, 2)
            in 3..4 -> CopyGrid(2, 2)
            in 5..6 -> CopyGrid(2, 3)
            in 7..8 -> CopyGrid(2, 4)
            in 9..12 -> CopyGrid(3, 4)
            else -> error("unreachable")
        }
    }
}
