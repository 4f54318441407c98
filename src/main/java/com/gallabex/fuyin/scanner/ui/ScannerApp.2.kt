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
        onSectionSelected = { selectSection(workspaceViewModel, viewModel, it) },
        onOpenSettings = viewModel::openSettings,
    ),
    workbench = WorkbenchActions(
        onCreateMaterial = { create(viewModel, it) },
        onOpenProTools = viewModel::openProTools,
        onContinueDraft = viewModel::resumeProject,
        onViewAllProjects = { selectSection(workspaceViewModel, viewModel, WorkspaceSection.PROJECTS) },
        onOpenProject = onOpenProject,
        onRenameProject = workspaceViewModel::renameProject,
        onCopyProject = workspaceViewModel::copyProject,
        onDeleteProject = workspaceViewModel::deleteProject,
        onRetryHome = workspaceViewModel::refresh,
    ),
    projects = ProjectListActions(
        onSearchQueryChange = workspaceViewModel::updateSearch,
        onFilterChange = workspaceViewModel::updateFilter,
        onSortChange = workspaceViewModel::updateSort,
        onRetry = workspaceViewModel::refresh,
        onCreateMaterial = { create(viewModel, it) },
        onOpenProject = onOpenProject,
        onRenameProject = workspaceViewModel::renameProject,
        onCopyProject = workspaceViewModel::copyProject,
        onDeleteProject = workspaceViewModel::deleteProject,
    ),
    templates = TemplateActions(
        onKindSelected = workspaceViewModel::selectTemplateKind,
        onSelectTemplate = { useTemplate(workspaceViewModel, viewModel, onUseWatermarkTemplate, it) },
        onCreateTemplate = remember(onCreateWatermark) {
            { kind: WorkspaceTemplateKind ->
                if (kind == WorkspaceTemplateKind.WATERMARK) onCreateWatermark()
            }
        },
        onEditTemplate = onEditTemplate,
    ),
)
