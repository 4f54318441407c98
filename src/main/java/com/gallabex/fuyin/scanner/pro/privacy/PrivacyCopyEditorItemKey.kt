/*
 * Turns a two-argument key function into an index-only lambda by looking up the element at that
 * index first.
 */
package com.gallabex.fuyin.scanner.pro.privacy

/**
 * itemsIndexed 的 key：按下标取出元素后交给 key 计算。
 */
internal class PrivacyCopyEditorItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
