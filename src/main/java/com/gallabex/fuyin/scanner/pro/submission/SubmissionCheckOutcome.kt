package com.gallabex.fuyin.scanner.pro.submission

/** Per-rule outcome after evaluating a submission snapshot. */
enum class SubmissionCheckOutcome {
    /**
     * Ordinals follow declaration order, so reordering changes ordinal and compareTo results.
     */
    MEETS_RECOMMENDATION,
    NEEDS_REVIEW,
    DOES_NOT_MEET_RECOMMENDATION,
    NOT_AVAILABLE,
}
