/*
 * Adapts an (index, side) callback into a one-argument function by fixing the index at
 * construction.
 */
package com.gallabex.fuyin.scanner.pro.ui

import com.gallabex.fuyin.scanner.pro.submission.SubmissionDocumentSide

internal class SubmissionImageSideChangeHandler(
    private val onSideChanged: (Int, SubmissionDocumentSide) -> Unit,
    private val index: Int
) : (SubmissionDocumentSide) -> Unit {
    override fun invoke(side: SubmissionDocumentSide) {
        onSideChanged(index, side)
    }
}
