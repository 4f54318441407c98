/*
 * Fills a lazy list with one export history card per visible item and then a trailing spacer; an
 * instance is passed as the list's content lambda. Each card gets the callbacks with its own id
 * bound in, and is marked selected when its id equals selectedItemId.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier

internal class ExportHistoryListBuilder(
    private val visibleItems: List<ExportHistoryUiItem>,
    private val selectedItemId: String?,
    private val onSelectItem: (String) -> Unit,
    private val onOpen: (String) -> Unit,
    private val onSave: (String) -> Unit,
    private val onShare: (String) -> Unit,
    private val onPrint: (String) -> Unit,
    private val onDelete: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Keying by id keeps each card's state with its item when the list is filtered or
        // reordered; ids must be unique, since duplicate keys make the lazy list throw.
        lazyColumn.items(
            items = visibleItems,
            key = ExportHistoryUiItem::id,
        ) { item ->
            ExportHistoryCard(
                item = item,
                selected = selectedItemId == item.id,
                onSelect = { onSelectItem(item.id) },
                onOpen = { onOpen(item.id) },
                onSave = { onSave(item.id) },
                onShare = { onShare(item.id) },
                onPrint = { onPrint(item.id) },
                onDelete = { onDelete(item.id) },
            )
        }
        // Comes after all cards, so the last card can scroll clear of the navigation bar.
        lazyColumn.item {
            Spacer(Modifier.navigationBarsPadding())
        }
    }
}
