/*
 * Works out how to resume a batch job. plan sorts page ids into buckets by status, keeping the
 * job's page order. It lists queued, PROCESSING and retryable failed pages as the work to run.
 * prepareCheckpoint uses that plan to put PROCESSING and retryable failed pages back to QUEUED
 * with their error cleared, stamping those pages and the job with the given time.
 */
package com.gallabex.fuyin.scanner.pro.batch

object BatchRecoveryPlanner {
    fun plan(job: BatchJob): BatchResumePlan {
        val ordered = job.orderedPages
        val queued = ordered.filter { it.status == BatchPageStatus.QUEUED }.map { it.id }
        val interrupted = ordered.filter { it.status == BatchPageStatus.PROCESSING }.map { it.id }
        // With maxAttempts 3, a failed page at attempt 2 is retried, while one at attempt 3 is
        // exhausted.
        val retryableFailed = ordered
            .filter { it.status == BatchPageStatus.FAILED && it.attemptCount < it.maxAttempts }
            .map { it.id }
        val exhaustedFailed = ordered
            .filter { it.status == BatchPageStatus.FAILED && it.attemptCount >= it.maxAttempts }
            .map { it.id }
        val needsReview = ordered.filter { it.status == BatchPageStatus.NEEDS_REVIEW }.map { it.id }
        // Filtering ordered keeps the work list in page order rather than grouped by status.
        val runnablePages = ordered
            .filter { it.id in (queued + interrupted + retryableFailed).toSet() }
            .map { it.id }
        return BatchResumePlan(
            queuedPageIds = queued,
            interruptedPageIds = interrupted,
            retryableFailedPageIds = retryableFailed,
            exhaustedFailedPageIds = exhaustedFailed,
            reviewPageIds = needsReview,
            orderedWorkPageIds = runnablePages,
        )
    }

    fun prepareCheckpoint(job: BatchJob, nowEpochMillis: Long): BatchJob {
        require(nowEpochMillis >= job.updatedAtEpochMillis) { "恢复时间不能早于任务更新时间" }
        val plan = plan(job)
        val resetIds = (plan.interruptedPageIds + plan.retryableFailedPageIds).toSet()
        // Maps job.pages, so stored page order and attemptCount stay unchanged.
        val pages = job.pages.map { page ->
            if (page.id in resetIds) {
                page.copy(
                    status = BatchPageStatus.QUEUED,
                    errorMessage = null,
                    updatedAtEpochMillis = nowEpochMillis,
                )
            } else {
                page
            }
        }
        return job.copy(updatedAtEpochMillis = nowEpochMillis, pages = pages)
    }
}
