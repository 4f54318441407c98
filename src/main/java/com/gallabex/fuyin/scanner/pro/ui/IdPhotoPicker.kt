/*
 * Decodes a picked image on the IO dispatcher. On success it stores the bitmap as the new source
 * and clears any earlier output; if decoding returns null it reports a message instead.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun loadPickedPhoto(
    onMessage: (String) -> Unit,
    context: Context,
    uri: Uri,
    source: MutableState<Bitmap?>,
    output: MutableState<File?>,
    processing: MutableState<Boolean>,
) {
    val bmp = withContext(Dispatchers.IO) { decodeBitmap(context, uri) }
    if (bmp == null) {
        onMessage("无法读取人像图片")
    } else {
        source.value = bmp
        output.value = null
    }
    // The processing flag is cleared on both paths.
    processing.value = false
}
