/*
 * Forwards the chosen MaterialTool to the view model's openMaterialTool as a one-argument function
 * value.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.studio.MaterialTool

internal class OpenMaterialToolAction(
    private val viewModel: ScannerViewModel
) : (MaterialTool) -> Unit {
    override fun invoke(tool: MaterialTool) { viewModel.openMaterialTool(tool) }
}
