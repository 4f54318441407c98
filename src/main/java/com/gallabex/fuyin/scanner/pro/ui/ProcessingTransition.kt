/*
 * A stateless transform that moves a page to PROCESSING at the given time. It is a single object
 * because nothing varies between uses.
 */
package com.gallabex.fuyin.scanner.pro.ui

import com.gallabex.fuyin.scanner.pro.batch.BatchPage
import com.gallabex.fuyin.scanner.pro.batch.BatchPageStateMachine
import com.gallabex.fuyin.scanner.pro.batch.BatchPageStatus

internal object ProcessingTransition : (BatchPage, Long) -> BatchPage {
    override fun invoke(current: BatchPage, now: Long): BatchPage {
        return BatchPageStateMachine.transition(current, BatchPageStatus.PROCESSING, now)
    }
}
