/*
 * Callback that hands a document side to the scanner view model's replaceSide, as a plain function
 * value.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.model.DocumentSide

internal class SideReplacer(private val viewModel: ScannerViewModel) : (DocumentSide) -> Unit {
    override fun invoke(value: DocumentSide) {
        viewModel.replaceSide(value)
    }
}
