/*
 * Builds an action that reports UNSPECIFIED as the chosen document side to onSideChanged.
 */
package com.gallabex.fuyin.scanner.pro.ui

import com.gallabex.fuyin.scanner.pro.submission.SubmissionDocumentSide

private fun submissionSideUnspecifiedAction(
    onSideChanged: (SubmissionDocumentSide) -> Unit,
): () -> Unit = { onSideChanged(SubmissionDocumentSide.UNSPECIFIED) }
