/*
 * Confirms a reviewed page. When the chosen file exists, the page moves to READY with that file as
 * its output, its quality issues are kept, and the review selection is cleared.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.pro.batch.BatchJob
import com.gallabex.fuyin.scanner.pro.batch.BatchPageStateMachine
import com.gallabex.fuyin.scanner.pro.batch.BatchPageStatus
import java.io.File

internal class BatchReviewConfirmAction(
    private val file: File?,
    private val pageId: String,
    private val onMessage: (String) -> Unit,
    private val jobState: MutableState<BatchJob?>,
    private val outputState: MutableState<File?>,
    private val reviewPageIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // If the file is null or not a regular file, the method returns early: state does not
        // change, no message is shown, and the review stays open.
        val nextFile = file?.takeIf(File::isFile) ?: return
        // The transform receives the current page and a timestamp, and passes the page's existing
        // quality issues through unchanged.
        replacePage(jobState, outputState, pageId) { current, now ->
            BatchPageStateMachine.transition(
                page = current,
                target = BatchPageStatus.READY,
                nowEpochMillis = now,
                outputRef = nextFile.absolutePath,
                qualityIssues = current.qualityIssues
            )
        }
        reviewPageIdState.value = null
        onMessage("已确认该页可读，将保留质量提示到清单")
    }
}
