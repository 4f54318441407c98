/*
 * Wraps viewModel.clearTemporaryFiles with deletedFiles fixed to false as a no-argument function
 * value.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class ClearTemporaryFilesAction(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() { viewModel.clearTemporaryFiles(deletedFiles = false) }
}
