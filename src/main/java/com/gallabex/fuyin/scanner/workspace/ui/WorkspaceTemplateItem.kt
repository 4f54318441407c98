/*
 * Holds one template's display data; by default it is not built in and lastUsedAt is null.
 */
package com.gallabex.fuyin.scanner.workspace.ui

data class WorkspaceTemplateItem(
    val id: String,
    val title: String,
    val description: String,
    val kind: WorkspaceTemplateKind,
    val symbol: WorkspaceTemplateSymbol,
    val builtIn: Boolean = false,
    val lastUsedAt: String? = null
)
