/*
 * Immutable presentation state: the workspace UI model, an optional selected project detail and
 * id, and optional operation success or error messages, all defaulting to null.
 */
package com.gallabex.fuyin.scanner.workspace

import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceProjectDetail
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceUiModel

data class WorkspacePresentationState(
    val model: WorkspaceUiModel,
    val selectedProject: WorkspaceProjectDetail? = null,
    val selectedProjectId: String? = null,
    val operationMessage: String? = null,
    val operationError: String? = null,
)
