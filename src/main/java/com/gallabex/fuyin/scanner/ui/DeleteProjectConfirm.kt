/*
 * Asks the user to confirm deleting one project by placing a destructive confirmation dialog in
 * the shared root modal state.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.ui.components.AppModalState
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceProjectDetail

internal class DeleteProjectConfirm(private val project: WorkspaceProjectDetail, private val rootModal: MutableState<AppModalState?>) : () -> Unit {
    override fun invoke() {
        // The key carries the project id after the delete_project: prefix, so the dialog's handler
        // knows which project to remove.
        rootModal.value = AppModalState.Confirmation("delete_project:${project.id}", "删除这个项目？", "项目页面与应用内导出记录将从本机移除，此操作无法撤销。", "删除项目", destructive = true)
    }
}
