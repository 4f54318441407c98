/*
 * Rotates a page found by id in the current list; an unknown id gives -1.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.State
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.model.ScanUiState

internal class RotatePageLeftAction(
    private val state: State<ScanUiState>,
    private val viewModel: ScannerViewModel
) : (String) -> Unit {
    override fun invoke(id: String) {
        state.value.pages.indexOfFirst { it.id == id }
            .takeIf { it >= 0 }
            ?.let { viewModel.rotatePage(it, false) }
    }
}
