/*
 * Groups the template callbacks: selecting or creating by kind, selecting or editing by string.
 */
package com.gallabex.fuyin.scanner.workspace.ui

data class TemplateActions(
    val onKindSelected: (WorkspaceTemplateKind) -> Unit,
    val onSelectTemplate: (String) -> Unit,
    val onCreateTemplate: (WorkspaceTemplateKind) -> Unit,
    val onEditTemplate: (String) -> Unit
)
