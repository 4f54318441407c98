/*
 * Enumerates the three top-level sections of the workspace UI.
 */
package com.gallabex.fuyin.scanner.workspace.ui

enum class WorkspaceSection {
    HOME,
    PROJECTS,
    TEMPLATES
}
