/*
 * Maps a list index to the content type computed for that item; an out-of-range index throws.
 */
package com.gallabex.fuyin.scanner.studio

class MaterialToolsItemsContentType15(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
