/*
 * Callback for switching tools: it closes the menu, drops any selected record, then tells the view
 * model to switch to the captured tool.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

internal class SwitchToolAction(
    private val viewModel: MaterialToolsViewModel,
    private val tool: MaterialTool,
    private val menu: MutableState<Boolean>,
    private val selectedRecord: MutableState<ExportRecord?>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        // Cleared before switching, so no selection carries over to the new tool.
        selectedRecord.value = null
        viewModel.switchTool(tool)
    }
}
