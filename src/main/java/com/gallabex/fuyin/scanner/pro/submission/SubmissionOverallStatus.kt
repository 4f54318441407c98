/*
 * Three verdicts for a submission: looks ready, needs confirmation, or needs changes.
 */
package com.gallabex.fuyin.scanner.pro.submission

enum class SubmissionOverallStatus {
    LOOKS_READY_FOR_CONFIRMATION,
    NEEDS_CONFIRMATION,
    NEEDS_CHANGES
}
