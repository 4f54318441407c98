/*
 * Ignores any argument and returns null on every call, like NullContentType.
 */
package com.gallabex.fuyin.scanner.studio

public object NullContentTypeSecond: (Any?) -> Nothing? {
    public override fun invoke(p1: Any?): Nothing? = null
}
