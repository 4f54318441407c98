/*
 * Groups thirteen project-detail callbacks into one immutable value; as a data class, equality
 * compares every lambda property, so instances built from different lambda objects compare
 * unequal.
 */
package com.gallabex.fuyin.scanner.workspace.ui

internal data class ProjectDetailActions(
    val onBack: () -> Unit,
    val onRenameProject: (String) -> Unit,
    val onDeleteProject: () -> Unit,
    val onContinueEditing: () -> Unit,
    val onAddPage: () -> Unit,
    val onOpenPage: (String) -> Unit,
    val onToggleWatermark: (Boolean) -> Unit,
    val onEditWatermark: () -> Unit,
    val onOpenExport: (String) -> Unit,
    val onExportAgain: () -> Unit,
    val onShareLatest: () -> Unit,
    val onPrintLatest: () -> Unit,
    val onSaveLatest: () -> Unit
)
