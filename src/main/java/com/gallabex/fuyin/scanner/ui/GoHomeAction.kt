/*
 * A no-argument function value that calls viewModel.goHome when invoked.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class GoHomeAction(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() { viewModel.goHome() }
}
