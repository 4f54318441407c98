/*
 * Decodes the chosen image on the IO dispatcher, then either reports a failure message or stores
 * the bitmap and clears the stale export.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PickImageTask(
    private val onMessage: (String) -> Unit,
    private val context: Context,
    private val uri: Uri,
    private val bitmap: MutableState<Bitmap?>,
    private val output: MutableState<File?>,
    private val processing: MutableState<Boolean>
) {

    suspend fun execute() {
        val loaded = withContext(Dispatchers.IO) {
            decodeBitmap(context, uri)
        }
        if (loaded == null) {
            onMessage("无法读取这张图片")
        } else {
            bitmap.value = loaded
            output.value = null
        }
        // Runs after either outcome, so the busy flag ends whether or not decoding succeeded.
        processing.value = false
    }
}
