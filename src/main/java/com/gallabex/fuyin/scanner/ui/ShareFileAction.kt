/*
 * A (File) -> Unit that shares the passed file with shareFile and sends its messages to
 * viewModel.notify.
 */
package com.gallabex.fuyin.scanner.ui

import android.content.Context
import com.gallabex.fuyin.scanner.ScannerViewModel
import java.io.File

internal class ShareFileAction(
    private val context: Context,
    private val viewModel: ScannerViewModel
) : (File) -> Unit {
    override fun invoke(file: File) { shareFile(context, file, viewModel::notify) }
}
