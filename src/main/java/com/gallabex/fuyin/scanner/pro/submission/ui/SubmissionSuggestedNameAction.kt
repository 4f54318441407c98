/*
 * Binds a suggested file name to its callback as a no-argument action.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

private class SubmissionSuggestedNameAction(
    private val onUseSuggestedFileName: (String) -> Unit,
    private val suggestedName: String,
) {
    operator fun invoke() {
        onUseSuggestedFileName(suggestedName)
    }
}
