package com.gallabex.fuyin.scanner.workspace.ui

// Default per-item content type: no type.
object ExportItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * Null puts every item in the same content type.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
