package com.gallabex.fuyin.scanner.pro.ui

import com.gallabex.fuyin.scanner.pro.batch.BatchPage
import com.gallabex.fuyin.scanner.pro.batch.BatchPageStateMachine
import com.gallabex.fuyin.scanner.pro.batch.BatchPageStatus

private class ProcessedPageTransition(
    private val needsReview: Boolean,
    private val processed: ProcessedBatchImage
) : (BatchPage, Long) -> BatchPage {
    /**
     * needsReview sends the page to NEEDS_REVIEW instead of READY; the output path and issues are
     * recorded either way.
     */
    override fun invoke(current: BatchPage, now: Long): BatchPage = BatchPageStateMachine.transition(
        current = current,
        targetStatus = if (needsReview) BatchPageStatus.NEEDS_REVIEW else BatchPageStatus.READY,
        now = now,
        output = processed.file.absolutePath,
        qualityIssues = processed.issues
    )
}
