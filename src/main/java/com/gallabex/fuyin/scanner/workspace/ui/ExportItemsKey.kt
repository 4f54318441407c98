/*
 * Maps a list index to the key of the item stored there.
 */
package com.gallabex.fuyin.scanner.workspace.ui

class ExportItemsKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
