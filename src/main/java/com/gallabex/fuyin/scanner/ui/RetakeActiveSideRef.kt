/*
 * Callback that asks ScannerViewModel to retake the active side.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class RetakeActiveSideRef(private val viewModel: ScannerViewModel) : () -> Unit {
    override fun invoke() = viewModel.retakeActiveSide()
}
