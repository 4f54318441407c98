/*
 * Callback that writes the typed export query text into Compose state.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.MutableState

internal class ExportQueryUpdater(private val exportQuery: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        exportQuery.value = it
    }
}
