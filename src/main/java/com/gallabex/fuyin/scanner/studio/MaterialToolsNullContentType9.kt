/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.gallabex.fuyin.scanner.studio

object MaterialToolsNullContentType9 : (Any?) -> Any? {
    override fun invoke(i: Any?): Any? = null
}
