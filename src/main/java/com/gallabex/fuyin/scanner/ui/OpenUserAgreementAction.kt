/*
 * Asks viewModel.openLegal for the user agreement, passing only a title and a bundled asset path.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class OpenUserAgreementAction(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() { viewModel.openLegal(title = "用户协议", assetPath = "xieyi.html") }
}
