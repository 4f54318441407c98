package com.gallabex.fuyin.scanner.pro.batch

enum class BatchJobStatus {
    EMPTY,
    PENDING,
    RUNNING,
    REVIEW_REQUIRED,
    COMPLETED;

    companion object {
        /**
         * Checks run in priority order: one PROCESSING page plus one FAILED page yields RUNNING.
         * COMPLETED means no page has any listed status.
         */
        fun from(pages: List<BatchPage>): BatchJobStatus = when {
            pages.isEmpty() -> EMPTY
            pages.any { it.status == BatchPageStatus.PROCESSING } -> RUNNING
            pages.any { it.status == BatchPageStatus.FAILED || it.status == BatchPageStatus.NEEDS_REVIEW } -> REVIEW_REQUIRED
            pages.any { it.status == BatchPageStatus.QUEUED } -> PENDING
            else -> COMPLETED
        }
    }
}
