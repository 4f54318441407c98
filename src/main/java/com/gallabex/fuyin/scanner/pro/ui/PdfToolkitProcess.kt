/*
 * Runs the current PDF tool on the picked files with the chosen compression and returns the
 * resulting file.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.pro.pdf.PdfCompression
import com.gallabex.fuyin.scanner.pro.pdf.PdfPageSelection
import com.gallabex.fuyin.scanner.pro.pdf.PdfToolkit
import java.io.File

private fun processPdfToolkit(
    context: Context,
    mode: MutableState<PdfToolMode>,
    uris: MutableState<List<Uri>>,
    compression: MutableState<PdfCompression>,
    pageInput: MutableState<String>,
): File {
    val toolkit = PdfToolkit(context)
    return when (mode.value) {
        PdfToolMode.MERGE -> toolkit.merge(uris.value, compression.value)
        // single() throws unless exactly one URI is picked, so compress and split fail here on
        // zero or several files.
        PdfToolMode.COMPRESS -> toolkit.compress(uris.value.single(), compression.value)
        // The free-text page input is parsed into page numbers before the selection is built; a
        // parse failure stops the split.
        PdfToolMode.SPLIT ->
            toolkit.split(
                uris.value.single(),
                PdfPageSelection(parsePageNumbers(pageInput.value)),
                compression.value,
            )
    }
}
