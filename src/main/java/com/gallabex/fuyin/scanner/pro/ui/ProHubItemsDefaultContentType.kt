/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.gallabex.fuyin.scanner.pro.ui

private object ProHubItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
