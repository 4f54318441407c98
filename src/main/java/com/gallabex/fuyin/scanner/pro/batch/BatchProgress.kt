/*
 * Counts batch pages by status in one snapshot and derives how much of the batch is finished.
 */
package com.gallabex.fuyin.scanner.pro.batch

data class BatchProgress(
    val total: Int,
    val queued: Int,
    val processing: Int,
    val ready: Int,
    val needsReview: Int,
    val failed: Int,
    val skipped: Int,
) {
    /**
     * Only READY and SKIPPED count as finished; pages that need review or have failed do not.
     */
    val finished: Int get() = ready + skipped
    /**
     * An empty batch yields 0 instead of NaN from 0/0. For 4 pages with 2 ready and 1 skipped, the
     * fraction is 0.75.
     */
    val completionFraction: Float get() = if (total == 0) 0f else finished.toFloat() / total.toFloat()

    companion object {
        fun from(pages: List<BatchPage>): BatchProgress = BatchProgress(
            total = pages.size,
            queued = pages.count { it.status == BatchPageStatus.QUEUED },
            processing = pages.count { it.status == BatchPageStatus.PROCESSING },
            ready = pages.count { it.status == BatchPageStatus.READY },
            needsReview = pages.count { it.status == BatchPageStatus.NEEDS_REVIEW },
            failed = pages.count { it.status == BatchPageStatus.FAILED },
            skipped = pages.count { it.status == BatchPageStatus.SKIPPED },
        )
    }
}
