/*
 * General callback that sends a back action to ScannerViewModel.navigateBack.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class NavigateBackRef(private val viewModel: ScannerViewModel) : () -> Unit {
    override fun invoke() = viewModel.navigateBack()
}
