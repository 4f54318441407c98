/*
 * Selects a page by id, converting the id to its current list index; an id not in the list is
 * ignored.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.State
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.model.ScanUiState

internal class SelectPageAction(
    private val viewModel: ScannerViewModel,
    private val state: State<ScanUiState>
) : (String) -> Unit {
    override fun invoke(id: String) {
        state.value.pages.indexOfFirst { it.id == id }
            .takeIf { it >= 0 }
            ?.let(viewModel::selectPage)
    }
}
