/*
 * Returns key applied to the item at the given list index.
 */
package com.gallabex.fuyin.scanner.studio

internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(
        i: Int,
    ): Any? = key.invoke(items.get(index = i))
}
