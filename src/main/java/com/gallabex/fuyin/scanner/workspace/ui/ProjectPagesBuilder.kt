/*
 * Fills a lazy row with one tile per project page and then a trailing tile for adding a page,
 * sending taps to the shared actions. The class is itself the row's content lambda.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember

internal class ProjectPagesBuilder(
    private val project: WorkspaceProjectDetail,
    private val actions: ProjectDetailActions,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        val pages = project.pages
        // Items are keyed by page id, so item state stays with each page when pages move. Each
        // click lambda is remembered for its actions and page, so it stays the same object between
        // recompositions.
        lazyRow.items(
            items = pages,
            key = { page -> page.id },
            contentType = { null },
            itemContent = { page ->
                val click = remember(actions, page) { { actions.onOpenPage(page.id) } }
                ProjectPageTile(page = page, onClick = click)
            },
        )
        // Trailing tile for adding a new page
        lazyRow.item { AddProjectPageTile(onClick = actions.onAddPage) }
    }
}
