/*
 * Describes a page layout of up to 4 columns by 6 rows of cells.
 */
package com.gallabex.fuyin.scanner.pro.print

data class CopyGrid(
    val columns: Int,
    val rows: Int
) {
    init {
        require(columns in 1..4 && rows in 1..6)
    }

    val capacity: Int
        get() = columns * rows
}
