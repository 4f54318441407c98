/*
 * A (File) -> Unit that opens the passed file with openFile and sends its messages to
 * viewModel.notify.
 */
package com.gallabex.fuyin.scanner.ui

import android.content.Context
import com.gallabex.fuyin.scanner.ScannerViewModel
import java.io.File

internal class OpenFileAction(
    private val context: Context,
    private val viewModel: ScannerViewModel
) : (File) -> Unit {
    /**
     * The bound reference viewModel::notify ties messages to this view model.
     */
    override fun invoke(file: File) { openFile(context, file, viewModel::notify) }
}
