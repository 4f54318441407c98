/*
 * Holds page numbers counted from 1. An empty set means every page.
 */
package com.gallabex.fuyin.scanner.pro.pdf

data class PdfPageSelection(val pageNumbers: Set<Int>) {
    init {
        require(pageNumbers.all { it > 0 }) { "页码从 1 开始" }
    }

    fun zeroBasedIndices(totalPages: Int): List<Int> {
        require(totalPages > 0)
        if (pageNumbers.isEmpty()) return (0 until totalPages).toList()
        // The list is sorted and has no repeats. Numbers beyond the page count are dropped, so {5,
        // 2, 9} out of 6 pages gives [1, 4].
        return pageNumbers.sorted().map { it - 1 }.filter { it in 0 until totalPages }
    }
}
