/*
 * Same index-to-key lookup as ItemKeyAt: fetches items at i, then applies key.
 */
package com.gallabex.fuyin.scanner.studio

internal class ItemKeyAtSecond(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(
        i: Int,
    ): Any? = key.invoke(items.get(index = i))
}
