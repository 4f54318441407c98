package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

public class ReviewItemContent(
    private val items: List<PageReview>,
    private val sDelegate: State<MaterialToolsState>,
    private val viewModel: MaterialToolsViewModel,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The review's pageId is looked up in the current pages. If two pages share an id, the
        // first one wins. If none matches, this index renders nothing.
        val i = items[index]
        sDelegate.value.pages.firstOrNull {
            it.id == i.pageId
        }?.let { item: MaterialSourcePage ->
            StudioCard(item.label, null, PageReviewContent(item, i, viewModel))
        }
    }
}
