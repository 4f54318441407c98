package com.gallabex.fuyin.scanner.pro.ui

private class SubmissionSetupItemTypeLambda(
    private val items: List<Any?>
) : (Int) -> Any? {
    // No content type is used; the item is only read.
    override fun invoke(index: Int): Any? {
        // Reading the item still makes an out-of-range index throw.
        items[index]
        return null
    }
}
