/*
 * Groups recognized pages into one combined text, with pages separated by blank lines.
 * Case-insensitive search returns the zero-based indices of the matching pages.
 */
package com.gallabex.fuyin.scanner.pro.ocr

data class OcrDocument(val pages: List<OcrPage>) {
    init {
        require(pages.isNotEmpty())
    }

    val fullText: String = pages.joinToString("\n\n") { it.text.trim() }.trim()

    fun search(query: String): List<Int> {
        val needle = query.trim()
        if (needle.isEmpty()) return emptyList()
        return pages.mapIndexedNotNull { index, page ->
            index.takeIf { page.text.contains(needle, ignoreCase = true) }
        }
    }
}
