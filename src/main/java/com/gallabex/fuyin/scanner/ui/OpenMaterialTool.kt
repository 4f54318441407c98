/*
 * Opens the material tool held in the UI state for the given project, reading the state value at
 * the moment of the call.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.State

import com.gallabex.fuyin.scanner.model.ScanUiState
import com.gallabex.fuyin.scanner.studio.MaterialToolsViewModel

internal fun openMaterialTool(
    toolsModel: MaterialToolsViewModel,
    projectId: String,
    state: State<ScanUiState>
) {
    toolsModel.open(projectId, state.value.materialTool)
}
