/*
 * Turns the two PDF picker launchers and the tool mode into a plain no-argument callback.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/** 选择 PDF 文件。 */
internal class PdfToolkitChooseFiles(
    private val multiPicker: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
    private val singlePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val mode: MutableState<PdfToolMode>,
) : () -> Unit {
    override fun invoke() {
        // Mode is read on each call, so a later mode change takes effect.
        chooseFiles(multiPicker, singlePicker, mode.value)
    }
}
