/*
 * Hands each captured image file directly to ScannerViewModel.onCapturedFile as a one-argument
 * callback.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel
import java.io.File

internal class OnCapturedFileRef(private val viewModel: ScannerViewModel) : (File) -> Unit {
    override fun invoke(file: File) = viewModel.onCapturedFile(file)
}
