/*
 * Adapts an issue to its label text by delegating to label().
 */
package com.gallabex.fuyin.scanner.pro.ui

import com.gallabex.fuyin.scanner.pro.submission.SubmissionQualityIssue

private fun issueLabel(issue: SubmissionQualityIssue): CharSequence = issue.label()
