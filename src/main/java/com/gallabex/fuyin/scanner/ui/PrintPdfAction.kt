/*
 * Prints the held file only when it is non-null and isPdf accepts it. Otherwise it notifies the
 * user to export a PDF first.
 */
package com.gallabex.fuyin.scanner.ui

import android.content.Context
import com.gallabex.fuyin.scanner.ScannerViewModel
import java.io.File

internal class PrintPdfAction(
    private val file: File?,
    private val context: Context,
    private val viewModel: ScannerViewModel
) : () -> Unit {
    /**
     * The null check comes first, so isPdf never gets null.
     */
    override fun invoke() { if (file != null && isPdf(file)) { printPdf(context, file, PrintPdfNotifier(viewModel)) } else { viewModel.notify("请导出 PDF 后再打印，才能保证实际尺寸") } }
}
