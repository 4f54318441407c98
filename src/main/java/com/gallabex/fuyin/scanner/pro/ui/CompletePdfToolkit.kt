/*
 * Supplies a file callback that passes each file, the PDF-toolkit feature and onMessage to
 * ProToolsScreenCompleted.
 */
package com.gallabex.fuyin.scanner.pro.ui

import com.gallabex.fuyin.scanner.pro.ToolFeature
import java.io.File

private class CompletePdfToolkit(
    private val onMessage: (String) -> Unit,
) : (File) -> Unit {
    override fun invoke(file: File) = ProToolsScreenCompleted(onMessage, ToolFeature.PDF_TOOLKIT, file)
}
