/*
 * Adapts a Boolean callback to the scanner view model, passing the flag unchanged to
 * closeMaterialTool.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

private class CloseMaterialTool(
    private val viewModel: ScannerViewModel
) : (Boolean) -> Unit {
    override fun invoke(allowHistory: Boolean) {
        viewModel.closeMaterialTool(allowHistory)
    }
}
