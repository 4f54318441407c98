/*
 * Reads picked image URIs on the IO dispatcher. If any succeed, it replaces the selection, clears
 * the old check result and output file, and returns the stage to SETUP. Messages report an empty
 * load or skipped images.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.gallabex.fuyin.scanner.pro.submission.SubmissionCheckResult

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun loadSubmissionImages(
    onMessage: (String) -> Unit,
    uris: List<Uri>,
    context: Context,
    loading: MutableState<Boolean>,
    selectedImages: MutableState<List<SelectedSubmissionImage>>,
    checkResult: MutableState<SubmissionCheckResult?>,
    output: MutableState<File?>,
    stage: MutableState<SubmissionToolStage>,
) {
    // The number passed is the URI's position, not the count of successful reads, so if the second
    // of three fails, the other two get 1 and 3.
    val results = withContext(Dispatchers.IO) {
        uris.mapIndexed { index, uri ->
            runCatching { readSubmissionImage(context, uri, index + 1) }
        }
    }
    val loaded = results.mapNotNull { it.getOrNull() }
    // Only images that failed to read count as skipped
    val skipped = results.count { it.isFailure }
    // The flag is cleared before the empty check, so it is reset on the early return as well.
    loading.value = false
    if (loaded.isEmpty()) {
        onMessage("没有读取到可打包的图片")
        return
    }
    selectedImages.value = loaded
    checkResult.value = null
    output.value = null
    stage.value = SubmissionToolStage.SETUP
    if (skipped > 0) {
        onMessage("已跳过 $skipped 张无法读取的图片")
    }
}
