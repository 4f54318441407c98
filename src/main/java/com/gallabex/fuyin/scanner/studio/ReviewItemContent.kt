/*
 * Builds per-index content for a lazy list of page reviews. Each review is matched to its source
 * page by id, and a review whose page is missing renders nothing.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal fun ReviewItemContent(
    items: List<PageReview>,
    sDelegate: State<MaterialToolsState>,
    viewModel: MaterialToolsViewModel,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val i = items[index]
    sDelegate.value.pages.firstOrNull {
        it.id == i.pageId
    }?.let { item: MaterialSourcePage ->
        StudioCard(item.label, null, PageReviewContent(item, i, viewModel))
    }
}
