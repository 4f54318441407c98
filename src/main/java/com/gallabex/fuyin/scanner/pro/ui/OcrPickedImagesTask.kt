/*
 * Decodes the picked image URIs into bitmaps on the IO dispatcher, then clears the processing flag
 * and either sends a message or passes the bitmaps and related screen state to replaceBitmaps.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.pro.ocr.OcrDocument
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Decodes the picked images off the main thread, then shows them or reports that none could be read.
internal class OcrPickedImagesTask(
    private val onMessage: (String) -> Unit,
    private val uris: List<Uri>,
    private val context: Context,
    private val processing: MutableState<Boolean>,
    private val bitmaps: MutableState<List<Bitmap>>,
    private val document: MutableState<OcrDocument?>,
    private val output: MutableState<File?>,
    private val query: MutableState<String>
) {
    suspend fun handlePicked() {
        val loaded = withContext(Dispatchers.IO) {
            // URIs for which decodeBitmap returns null are dropped, so three picks with one
            // unreadable image yield two bitmaps.
            uris.mapNotNull { uri -> decodeBitmap(context, uri) }
        }
        processing.value = false
        // Reached when every URI failed to decode or the list was empty.
        if (loaded.isEmpty()) {
            onMessage("没有读取到可识别的图片")
        } else {
            replaceBitmaps(bitmaps, document, output, query, loaded)
        }
    }
}
