package com.gallabex.fuyin.scanner.pro.batch

/**
 * Page ids of a batch grouped by their state when resuming; [orderedWorkPageIds]
 * holds the pages left for automatic work.
 */
data class BatchResumePlan(
    val queuedPageIds: List<String>,
    val interruptedPageIds: List<String>,
    val retryableFailedPageIds: List<String>,
    val exhaustedFailedPageIds: List<String>,
    val reviewPageIds: List<String>,
    val orderedWorkPageIds: List<String>,
) {
    /**
     * True only when orderedWorkPageIds is non-empty; review and exhausted-failure pages alone
     * never count as automatic work.
     */
    val hasAutomaticWork: Boolean get() = orderedWorkPageIds.isNotEmpty()
}
