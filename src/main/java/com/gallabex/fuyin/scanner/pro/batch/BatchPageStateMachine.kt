/*
 * Moves a BatchPage from one status to another along a fixed table of permitted edges, and returns
 * a new page instead of changing the old one. Each call checks time order and the edge, and counts
 * an attempt on entry to PROCESSING. It relies on the BatchPage constructor to reject a result
 * that lacks its required fields.
 */
package com.gallabex.fuyin.scanner.pro.batch

object BatchPageStateMachine {
    /**
     * Every status has an entry, so getValue below cannot miss. No status lists itself, so asking
     * for the current status again is rejected.
     */
    private val allowedTransitions = mapOf(
        BatchPageStatus.QUEUED to setOf(
            BatchPageStatus.PROCESSING,
            BatchPageStatus.SKIPPED,
        ),
        BatchPageStatus.PROCESSING to setOf(
            BatchPageStatus.QUEUED,
            BatchPageStatus.READY,
            BatchPageStatus.NEEDS_REVIEW,
            BatchPageStatus.FAILED,
            BatchPageStatus.SKIPPED,
        ),
        BatchPageStatus.READY to setOf(
            BatchPageStatus.PROCESSING,
            BatchPageStatus.NEEDS_REVIEW,
        ),
        BatchPageStatus.NEEDS_REVIEW to setOf(
            BatchPageStatus.QUEUED,
            BatchPageStatus.PROCESSING,
            BatchPageStatus.READY,
            BatchPageStatus.SKIPPED,
        ),
        BatchPageStatus.FAILED to setOf(
            BatchPageStatus.QUEUED,
            BatchPageStatus.PROCESSING,
            BatchPageStatus.SKIPPED,
        ),
        BatchPageStatus.SKIPPED to setOf(BatchPageStatus.QUEUED),
    )

    fun transition(
        page: BatchPage,
        target: BatchPageStatus,
        nowEpochMillis: Long,
        outputRef: String? = null,
        qualityIssues: List<BatchQualityIssue> = page.qualityIssues,
        errorMessage: String? = null,
    ): BatchPage {
        require(nowEpochMillis >= page.updatedAtEpochMillis) { "页面状态时间不能倒退" }
        require(target in allowedTransitions.getValue(page.status)) {
            "不允许页面从 ${page.status} 直接变为 $target"
        }
        // Only entering PROCESSING spends an attempt: with maxAttempts 3, the count goes from 0 to
        // 1, 2 and 3, and a fourth entry throws.
        val attempts = if (target == BatchPageStatus.PROCESSING) {
            require(page.attemptCount < page.maxAttempts) { "页面已达到最大尝试次数" }
            page.attemptCount + 1
        } else {
            page.attemptCount
        }
        // outputRef is kept only for READY and errorMessage only for FAILED, so leaving either
        // state clears them. qualityIssues carries over unless the caller passes new ones.
        return page.copy(
            status = target,
            attemptCount = attempts,
            outputRef = outputRef.takeIf { target == BatchPageStatus.READY },
            qualityIssues = qualityIssues,
            errorMessage = errorMessage.takeIf { target == BatchPageStatus.FAILED },
            updatedAtEpochMillis = nowEpochMillis,
        )
    }
}
