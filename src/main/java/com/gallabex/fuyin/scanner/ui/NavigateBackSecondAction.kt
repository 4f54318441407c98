/*
 * A no-argument function value that calls viewModel.navigateBack on each invocation.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class NavigateBackSecondAction(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() { viewModel.navigateBack() }
}
