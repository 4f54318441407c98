/*
 * Callback that routes the crop screen's back action to ScannerViewModel.navigateBack.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class NavigateBackFromCrop(private val viewModel: ScannerViewModel) : () -> Unit {
    override fun invoke() = viewModel.navigateBack()
}
