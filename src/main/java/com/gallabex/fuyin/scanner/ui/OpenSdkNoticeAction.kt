/*
 * Asks viewModel.openLegal for the SDK notice page with a bundled asset path and a remote URL.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class OpenSdkNoticeAction(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() { viewModel.openLegal(
        title = "文档校正 SDK 说明",
        assetPath = "json/yinsi.html",
        remoteUrl = "https://legal.example/privacy/fuyin/yinsi.html".ifBlank { null }
    ) }
}
