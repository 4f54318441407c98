/*
 * Shares a page file through shareFile, handing it the context and a notifier that sends messages
 * to the view model.
 */
package com.gallabex.fuyin.scanner.ui

import android.content.Context
import com.gallabex.fuyin.scanner.ScannerViewModel
import java.io.File

internal class SharePageAction(
    private val context: Context,
    private val viewModel: ScannerViewModel
) : (File) -> Unit {
    override fun invoke(file: File) {
        shareFile(
            context,
            file,
            NotifyViewModelReference(viewModel)
        )
    }
}
