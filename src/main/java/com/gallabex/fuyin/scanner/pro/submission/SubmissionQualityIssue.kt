/*
 * Lists the page quality problems that a SubmissionQualityRequirement can review or treat as
 * blocking.
 */
package com.gallabex.fuyin.scanner.pro.submission

enum class SubmissionQualityIssue {
    BLURRY,
    OVEREXPOSED,
    GLARE,
    LOW_RESOLUTION,
    CROPPED_CONTENT,
    SKEWED,
    SHADOW,
    UNREADABLE,
    BLANK_PAGE,
    DUPLICATE_PAGE
}
