/*
 * Wraps the workspace view model's refresh call as a no-argument callback object, for reloading
 * workspace state.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel

internal class RefreshWorkspace(
    private val workspaceViewModel: WorkspaceViewModel
) : () -> Unit {
    override fun invoke() {
        workspaceViewModel.refresh()
    }
}
