/*
 * Private callback, visible only inside this file, that passes the chosen material tool to the
 * scanner view model.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.studio.MaterialTool

private class OpenMaterialToolHandler(private val viewModel: ScannerViewModel) : (MaterialTool) -> Unit {
    override fun invoke(it: MaterialTool) {
        viewModel.openMaterialTool(it)
    }
}
