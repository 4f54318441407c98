package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.MutableState

/**
 * Holds at most one selected export id; null means nothing is selected.
 */
internal class SelectedExportToggle(private val selectedExportId: MutableState<String?>) : (String) -> Unit {
    override fun invoke(id: String) {
        val value = selectedExportId
        // Selecting the already selected export clears the selection
        value.value = if (value.value == id) null else id
    }
}
