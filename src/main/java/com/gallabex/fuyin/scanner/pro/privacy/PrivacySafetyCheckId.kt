/*
 * Identifies which of four privacy checks a PrivacySafetyCheck describes.
 */
package com.gallabex.fuyin.scanner.pro.privacy

internal enum class PrivacySafetyCheckId {
    REDACTION_AREAS,
    WATERMARK_CONTEXT,
    SOURCE_METADATA,
    FLATTENED_OUTPUT,
}
