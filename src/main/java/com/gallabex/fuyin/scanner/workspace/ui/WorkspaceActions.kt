/*
 * Combines the four action groups into one value visible only within this module.
 */
package com.gallabex.fuyin.scanner.workspace.ui

internal data class WorkspaceActions(
    val navigation: WorkspaceNavigationActions,
    val workbench: WorkbenchActions,
    val projects: ProjectListActions,
    val templates: TemplateActions
)
