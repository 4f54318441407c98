/*
 * Builds a page transform that moves a page to FAILED at the given time and records the error's
 * message.
 */
package com.gallabex.fuyin.scanner.pro.ui

import com.gallabex.fuyin.scanner.pro.batch.BatchPage
import com.gallabex.fuyin.scanner.pro.batch.BatchPageStateMachine
import com.gallabex.fuyin.scanner.pro.batch.BatchPageStatus

internal class FailedPageTransition(
    private val error: Throwable
) : (BatchPage, Long) -> BatchPage {
    /**
     * A null localized message falls back to a fixed text, so a message is always passed.
     */
    override fun invoke(current: BatchPage, now: Long): BatchPage = BatchPageStateMachine.transition(
        page = current,
        target = BatchPageStatus.FAILED,
        nowEpochMillis = now,
        errorMessage = error.localizedMessage ?: "图片无法读取或重编码"
    )
}
