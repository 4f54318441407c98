/*
 * Adapts a per-item content-type function to index lookup by reading items[index] first.
 */
package com.gallabex.fuyin.scanner.pro.batch

private class IndexedItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
