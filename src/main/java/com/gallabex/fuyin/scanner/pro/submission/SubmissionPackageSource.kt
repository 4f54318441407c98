/*
 * Describes one input page: its Uri and display name, a MIME type and size that may be null, and
 * its page details.
 */
package com.gallabex.fuyin.scanner.pro.submission

import android.net.Uri

data class SubmissionPackageSource(
    val uri: Uri,
    val displayName: String,
    val mimeType: String?,
    val sourceSizeBytes: Long?,
    val pageInfo: SubmissionPageInfo
)
