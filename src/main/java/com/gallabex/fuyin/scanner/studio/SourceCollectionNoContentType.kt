/*
 * Ignores its argument entirely, so every item passed in gets the same null.
 */
package com.gallabex.fuyin.scanner.studio

/** 列表项默认的 contentType：始终为 null。 */
private class SourceCollectionNoContentType : (Any?) -> Nothing? {
        override fun invoke(o: Any?): Nothing? = null
    }
