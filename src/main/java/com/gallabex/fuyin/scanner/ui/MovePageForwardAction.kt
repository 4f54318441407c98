/*
 * Moves a page one place later, finding it by id in the current page list.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.State
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.model.ScanUiState

internal class MovePageForwardAction(
    private val state: State<ScanUiState>,
    private val viewModel: ScannerViewModel
) : (String) -> Unit {
    override fun invoke(id: String) {
        val index = state.value.pages.indexOfFirst { it.id == id }
        // The id must be found and the page must not be last; with 3 pages only indices 0 and 1
        // move, to 1 and 2.
        if (index >= 0 && index < state.value.pages.lastIndex) viewModel.movePage(index, index + 1)
    }
}
