/*
 * Looks up items at an index and returns contentType of that item.
 */
package com.gallabex.fuyin.scanner.studio

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(
        i: Int,
    ): Any? = contentType.invoke(items.get(index = i))
}
