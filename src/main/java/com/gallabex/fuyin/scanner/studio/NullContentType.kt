/*
 * A function that ignores its argument and always returns null.
 */
package com.gallabex.fuyin.scanner.studio

public object NullContentType: (Any?) -> Nothing? {
    public override fun invoke(p1: Any?): Nothing? = null
}
