/*
 * Callback that opens the chosen MaterialTool in ScannerViewModel for one project.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.studio.MaterialTool
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceProjectDetail

internal class OpenMaterialToolLambda(private val viewModel: ScannerViewModel, private val project: WorkspaceProjectDetail) : (MaterialTool) -> Unit {
    /**
     * The project is fixed at construction, so every call uses that project's id.
     */
    override fun invoke(it: MaterialTool) = viewModel.openMaterialTool(it, project.id)
}
