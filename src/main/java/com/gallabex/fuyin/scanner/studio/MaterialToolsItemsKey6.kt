/*
 * Maps a list index to the key computed for that item in items.
 */
package com.gallabex.fuyin.scanner.studio

class MaterialToolsItemsKey6(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
