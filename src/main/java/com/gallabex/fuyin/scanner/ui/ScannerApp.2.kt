package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel
import com.gallabex.fuyin.scanner.workspace.ui.ProjectListActions
import com.gallabex.fuyin.scanner.workspace.ui.TemplateActions
import com.gallabex.fuyin.scanner.workspace.ui.WorkbenchActions
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceActions
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceNavigationActions
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceSection
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceTemplateKind

// Builds the workspace action bundle for the scanner screen, wiring view-model calls to UI callbacks.
@Composable
private fun rememberWorkspaceActions(
    viewModel: ScannerViewModel,
    workspaceViewModel: WorkspaceViewModel,
    onOpenProject: (String) -> Unit,
    onCreateWatermark: () -> Unit,
    onEditTemplate: (String) -> Unit,
    onUseWatermarkTemplate: (String) -> Unit,
): WorkspaceActions = WorkspaceActions(
    navigation = WorkspaceNavigationActions(
        selectSection = { selectSection(workspaceViewModel, viewModel, it) },
        openSettings = viewModel::openSettings,
    ),
    workbench = WorkbenchActions(
        create = { create(viewModel, it) },
        openProTools = viewModel::openProTools,
        resumeDraft = viewModel::resumeProject,
        openAllProjects = { selectSection(workspaceViewModel, viewModel, WorkspaceSection.PROJECTS) },
        openProject = onOpenProject,
        renameProject = workspaceViewModel::renameProject,
        copyProject = workspaceViewModel::copyProject,
        deleteProject = workspaceViewModel::deleteProject,
        refreshProjects = workspaceViewModel::refresh,
    ),
    projects = ProjectListActions(
        updateSearch = workspaceViewModel::updateSearch,
        updateFilter = workspaceViewModel::updateFilter,
        updateSort = workspaceViewModel::updateSort,
        refreshProjects = workspaceViewModel::refresh,
        create = { create(viewModel, it) },
        openProject = onOpenProject,
        renameProject = workspaceViewModel::renameProject,
        copyProject = workspaceViewModel::copyProject,
        deleteProject = workspaceViewModel::deleteProject,
    ),
    templates = TemplateActions(
        selectKind = workspaceViewModel::selectTemplateKind,
        useTemplate = { useTemplate(workspaceViewModel, viewModel, onUseWatermarkTemplate, it) },
        createWatermark = remember(onCreateWatermark) {
            { kind: WorkspaceTemplateKind ->
                if (kind == WorkspaceTemplateKind.WATERMARK) onCreateWatermark()
            }
        },
        editTemplate = onEditTemplate,
    ),
)
