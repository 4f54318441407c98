/*
 * Renders the project list's error row with the Error state's message and a retry button wired to
 * onRetry; any other state makes the cast throw.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProjectsErrorItem(
    private val collectionState: WorkspaceProjectCollectionState,
    private val actions: ProjectListActions
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        WorkspaceInlineError(
            message = (collectionState as WorkspaceProjectCollectionState.Error).message,
            onRetry = actions.onRetry
        )
    }
}
