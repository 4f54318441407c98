/*
 * Builds the project detail screen's callbacks for one project. Navigation and editing actions
 * either rename or change the watermark through the workspace view model or resume the project in
 * the scanner. Share, print and save look up the latest export id each time they run, so they
 * follow exports made after the actions were built.
 */
package com.gallabex.fuyin.scanner.ui

import android.content.Context
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel
import com.gallabex.fuyin.scanner.workspace.ui.ProjectDetailActions
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceProjectDetail
import java.io.File

/**
 * The project detail's callbacks for one project. Save, share and print act on the project's
 * latest ready export; onSave gets its file and export id, so the saved copy is linked to it.
 */
internal fun projectDetailActions(
    detail: WorkspaceProjectDetail,
    viewModel: ScannerViewModel,
    workspaceViewModel: WorkspaceViewModel,
    context: Context,
    onSave: (File, String) -> Unit,
    onDelete: () -> Unit,
    onEditWatermark: () -> Unit,
): ProjectDetailActions {
    // A lambda, so the id is read on each tap rather than once when the actions are built.
    val latest = { workspaceViewModel.latestExportId(detail.id) }
    // Share and print do nothing when there is no latest export; save needs both an id and an
    // existing file and otherwise shows a notice.
    return ProjectDetailActions(
        onBack = viewModel::navigateBack,
        onRenameProject = { name -> workspaceViewModel.renameProject(detail.id, name) },
        onDeleteProject = onDelete,
        onContinueEditing = { viewModel.resumeProject(detail.id) },
        onAddPage = { viewModel.resumeProject(detail.id) },
        onOpenPage = { viewModel.resumeProject(detail.id) },
        onToggleWatermark = { enabled -> workspaceViewModel.updateProjectWatermark(detail.id, enabled) },
        onEditWatermark = onEditWatermark,
        onOpenExport = ExportFileOpener(context, workspaceViewModel, viewModel),
        onExportAgain = { viewModel.resumeProject(detail.id) },
        onShareLatest = { latest()?.let(ShareExportFile(context, workspaceViewModel, viewModel)) },
        onPrintLatest = { latest()?.let(PrintExportFile(context, workspaceViewModel, viewModel)) },
        onSaveLatest = {
            val id = latest()
            val file = id?.let(workspaceViewModel::exportFile)
            if (id != null && file != null) onSave(file, id) else ProjectDetailNotifier(viewModel)("文件已不存在，请重新导出")
        },
    )
}
