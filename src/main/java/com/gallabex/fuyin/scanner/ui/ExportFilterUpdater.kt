/*
 * Callback that stores the chosen export history filter in Compose state, so anything reading that
 * state recomposes with the new filter.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.MutableState

import com.gallabex.fuyin.scanner.workspace.ui.ExportHistoryFilter

internal class ExportFilterUpdater(private val exportFilter: MutableState<ExportHistoryFilter>) : (ExportHistoryFilter) -> Unit {
    override fun invoke(it: ExportHistoryFilter) {
        exportFilter.value = it
    }
}
