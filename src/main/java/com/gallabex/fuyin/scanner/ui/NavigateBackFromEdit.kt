/*
 * Callback that routes the edit screen's back action to ScannerViewModel.navigateBack.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class NavigateBackFromEdit(private val viewModel: ScannerViewModel) : () -> Unit {
    override fun invoke() = viewModel.navigateBack()
}
