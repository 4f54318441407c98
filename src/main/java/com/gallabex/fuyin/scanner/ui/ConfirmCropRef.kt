/*
 * Wraps ScannerViewModel.confirmCrop as a no-argument callback object.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class ConfirmCropRef(private val viewModel: ScannerViewModel) : () -> Unit {
    override fun invoke() = viewModel.confirmCrop()
}
