/*
 * Fills a lazy row with one card per source page, showing a thumbnail and label, and routes clicks
 * to onSelect by page id. The card matching state.selectedPage gets a thicker jade border, and
 * every other card gets a thin outline.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.ui.theme.jade

internal class SourceCollectionRowContent(
    private val state: MaterialToolsState,
    private val onSelect: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // Items are keyed by page id, so ids must be unique within state.pages, because Compose
        // lazy lists reject duplicate keys.
        lazyRow.items(
            state.pages,
            key = { page -> page.id },
        ) { page ->
            val selected = state.selectedPage?.id == page.id
            // When selectedPage is null, no card is highlighted. Clip comes before border and
            // clickable so the ripple stays inside the rounded shape, and padding comes last so
            // the whole 88dp card is the tap target.
            Column(
                modifier = Modifier
                    .width(88.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .border(
                        width = if (selected) 2.dp else 1.dp,
                        color = if (selected) jade else MaterialTheme.colorScheme.outlineVariant,
                        shape = RoundedCornerShape(12.dp),
                    )
                    .clickable { onSelect(page.id) }
                    .padding(6.dp),
            ) {
                SourceThumbnail(page, Modifier.fillMaxWidth().height(64.dp))
                Text(page.label, maxLines = 2, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
