/*
 * Holds one picked image for a submission: its Uri, name, optional type, size and DPI, pixel size,
 * quality-check flag and issues, and document side, which defaults to unspecified.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.net.Uri
import com.gallabex.fuyin.scanner.pro.submission.SubmissionDocumentSide
import com.gallabex.fuyin.scanner.pro.submission.SubmissionQualityIssue

internal data class SelectedSubmissionImage(
  val uri: Uri,
  val displayName: String,
  val mimeType: String?,
  val sourceSizeBytes: Long?,
  val widthPx: Int,
  val heightPx: Int,
  val dpi: Int?,
  val qualityChecked: Boolean,
  val qualityIssues: Set<SubmissionQualityIssue>,
  val side: SubmissionDocumentSide = SubmissionDocumentSide.UNSPECIFIED
)
