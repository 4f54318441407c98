/*
 * Turns an item-based key function into an index-based one by resolving items[i] before calling
 * key.
 */
package com.gallabex.fuyin.scanner.studio

private class SourceCollectionKeyAt(
        private val key: (Any?) -> Any?,
        private val items: List<Any?>,
    ) : (Int) -> Any? {
        override fun invoke(i: Int): Any? = key(items[i])
    }
