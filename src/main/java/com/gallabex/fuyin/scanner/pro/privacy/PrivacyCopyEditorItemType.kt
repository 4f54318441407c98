/*
 * Gives null as the content type for every row, so all rows share one type.
 */
package com.gallabex.fuyin.scanner.pro.privacy

/**
 * itemsIndexed 的 contentType，始终为 null。
 */
internal class PrivacyCopyEditorItemType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
