/*
 * Key function that ignores its item and always returns null.
 */
package com.gallabex.fuyin.scanner.studio

object MaterialToolsNullKey5 : (Any?) -> Any? {
    override fun invoke(i: Any?): Any? = null
}
