/*
 * Draws items[i] as a BatchPageRow, and opening the row sends that page's id to
 * actions.onOpenPage.
 */
package com.gallabex.fuyin.scanner.pro.batch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.BatchPageItem(
    items: List<BatchPage>,
    actions: BatchOverviewActions,
    i: Int,
) {
    // An i outside items' range throws here.
    val page = items[i]
    BatchPageRow(
        page = page,
        onOpen = { actions.onOpenPage(page.id) },
    )
}
