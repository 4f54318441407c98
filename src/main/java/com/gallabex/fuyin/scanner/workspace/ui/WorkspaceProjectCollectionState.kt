/*
 * Describes the project list as loading, content, empty or error; the sealed interface lets
 * callers branch exhaustively with when.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.Stable

sealed interface WorkspaceProjectCollectionState {
    @Stable
    object Loading : WorkspaceProjectCollectionState

    data class Content(val projects: List<WorkspaceProjectItem>) : WorkspaceProjectCollectionState

    /**
     * Defaults supply the placeholder text when callers pass none.
     */
    @Immutable
    data class Empty(
        val title: String = "还没有项目",
        val message: String = "新建材料后，草稿和已完成文件会在这里统一管理。",
    ) : WorkspaceProjectCollectionState

    @Immutable
    data class Error(val message: String) : WorkspaceProjectCollectionState
}
