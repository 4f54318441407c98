/*
 * Renders the project list's empty state with its title and message, plus a button that opens the
 * creation panel by setting the shared flag.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ProjectsEmptyItem(
    private val collectionState: WorkspaceProjectCollectionState,
    private val showCreationPanelState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The cast throws unless the state is Empty, so this item must only be used for that
        // state.
        val title = (collectionState as WorkspaceProjectCollectionState.Empty).title
        val message = collectionState.message
        WorkspaceInlineEmpty(
            title = title,
            message = message,
            actionText = "新建材料",
            onAction = remember { OpenCreationPanelAction(showCreationPanelState) }
        )
    }
}
