/*
 * Holds the outcome of rendering one privacy copy; the checklist reads its two booleans.
 */
package com.gallabex.fuyin.scanner.pro.privacy

data class PrivacyCopyProcessingReceipt(
    val width: Int,
    val height: Int,
    val format: SanitizedImageFormat,
    val redactionsApplied: Int,
    val sourceMetadataNotCopied: Boolean,
    val pixelsFlattened: Boolean,
)
