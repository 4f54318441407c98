/*
 * Builds an action that reports the BACK side to onSideChanged.
 */
package com.gallabex.fuyin.scanner.pro.ui

import com.gallabex.fuyin.scanner.pro.submission.SubmissionDocumentSide

private fun submissionSideBackAction(
    onSideChanged: (SubmissionDocumentSide) -> Unit,
): () -> Unit = { onSideChanged(SubmissionDocumentSide.BACK) }
