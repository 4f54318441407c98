/*
 * Resolves a list index to contentType of that element, and indexes out of range throw.
 */
package com.gallabex.fuyin.scanner.pro.ui

private class ProHubItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
