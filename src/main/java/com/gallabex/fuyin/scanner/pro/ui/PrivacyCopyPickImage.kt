/*
 * Loads a picked image off the main thread and, on success, resets the privacy editor to start
 * over from that image.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.pro.privacy.PrivacyCopyPlan
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun pickPrivacyCopyImage(
    context: Context,
    uri: Uri,
    onMessage: (String) -> Unit,
    loading: MutableState<Boolean>,
    source: MutableState<Bitmap?>,
    plan: MutableState<PrivacyCopyPlan>,
    output: MutableState<File?>,
    stage: MutableState<PrivacyToolStage>,
) {
    val loaded = withContext(Dispatchers.IO) { loadPrivacyBitmap(context, uri) }
    // Loading is cleared before the null check, so the spinner also stops on failure.
    loading.value = false
    if (loaded == null) {
        onMessage("无法读取这张图片")
        return
    }
    source.value = loaded
    // A fresh plan and no output keep edits and results from a previous image from carrying over.
    plan.value = PrivacyCopyPlan()
    output.value = null
    stage.value = PrivacyToolStage.PICK
}
