/*
 * Maps a list index to its item's content type; an index outside items throws.
 */
package com.gallabex.fuyin.scanner.workspace.ui

private class HelpGuideContentType(
    private val contentType: (HelpGuideItem) -> Any?,
    private val items: List<HelpGuideItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
