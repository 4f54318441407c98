/*
 * Opens the user agreement through openLegal, passing a fixed title and the page name
 * "xieyi.html".
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class OpenUserAgreement(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.openLegal("用户协议", "xieyi.html")
    }
}
