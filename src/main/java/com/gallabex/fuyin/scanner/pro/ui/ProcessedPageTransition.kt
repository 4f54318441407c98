/*
 * Builds a page transform that stores a processed image's file path and quality issues on the
 * page.
 */
package com.gallabex.fuyin.scanner.pro.ui

import com.gallabex.fuyin.scanner.pro.batch.BatchPage
import com.gallabex.fuyin.scanner.pro.batch.BatchPageStateMachine
import com.gallabex.fuyin.scanner.pro.batch.BatchPageStatus

internal class ProcessedPageTransition(
    private val needsReview: Boolean,
    private val processed: ProcessedBatchImage
) : (BatchPage, Long) -> BatchPage {
    /**
     * needsReview picks the target: true gives NEEDS_REVIEW and false gives READY. The issues are
     * recorded in both cases.
     */
    override fun invoke(current: BatchPage, now: Long): BatchPage = BatchPageStateMachine.transition(
        page = current,
        target = if (needsReview) BatchPageStatus.NEEDS_REVIEW else BatchPageStatus.READY,
        nowEpochMillis = now,
        outputRef = processed.file.absolutePath,
        qualityIssues = processed.issues
    )
}
