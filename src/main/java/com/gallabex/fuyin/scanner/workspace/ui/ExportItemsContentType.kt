/*
 * Maps a list index to the content type of the item stored there.
 */
package com.gallabex.fuyin.scanner.workspace.ui

class ExportItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
