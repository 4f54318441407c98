/*
 * Maps a list index to its item's key; an index outside items throws.
 */
package com.gallabex.fuyin.scanner.workspace.ui

private class HelpGuideKey(
    private val key: (HelpGuideItem) -> Any,
    private val items: List<HelpGuideItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
