package com.gallabex.fuyin.scanner.pro.vault

// Default content type for lazy list items: none.
private object VaultNoContentType : (Any?) -> Any? {
    /**
     * Returning null puts every item in the same default content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
