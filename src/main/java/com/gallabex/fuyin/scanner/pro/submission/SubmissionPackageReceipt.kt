/*
 * Record pairing a package file with its page count, pixel bytes and metadata-removal flag.
 */
package com.gallabex.fuyin.scanner.pro.submission

import java.io.File

data class SubmissionPackageReceipt(
    val file: File,
    val pageCount: Int,
    val pagePixelBytes: Long,
    val metadataRemoved: Boolean
)
