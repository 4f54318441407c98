/*
 * Groups the workspace screen state into one value: selected section, home content, project search
 * text with filter, sort and results, and scan and watermark template lists.
 */
package com.gallabex.fuyin.scanner.workspace.ui

data class WorkspaceUiModel(
    val selectedSection: WorkspaceSection,
    val home: WorkspaceHomeModel,
    val projectQuery: String,
    val projectFilter: WorkspaceProjectFilter,
    val projectSort: WorkspaceProjectSort,
    val projects: WorkspaceProjectCollectionState,
    val selectedTemplateKind: WorkspaceTemplateKind,
    val scanTemplates: List<WorkspaceTemplateItem>,
    val watermarkTemplates: List<WorkspaceTemplateItem>,
)
