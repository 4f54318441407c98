/*
 * Key function that returns null for every item and ignores its argument.
 */
package com.gallabex.fuyin.scanner.pro.batch

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
