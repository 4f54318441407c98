/*
 * Renders the export history as a stateless screen. ExportHistoryScreen filters the caller's items
 * on each recomposition and then shows one of two empty states or a lazy list built by
 * ExportHistoryListBuilder. ExportHistoryCard draws one export and expands
 * ExportHistoryDetailContent while it is selected. HistoryDetailRow and HistoryAction are shared
 * pieces for label/value rows and icon-plus-label buttons. All state arrives as parameters and
 * every change leaves through a callback, so the screen changes only when the caller passes new
 * values.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkDanger
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import com.gallabex.fuyin.scanner.ui.theme.paper

/**
 * Every export of every project, searched by file name, purpose or date and narrowed by one
 * filter. Query, filter and selection belong to the caller; tapping a card reports its id to
 * onSelectedChange, and the selected card shows its details and actions.
 */
@Composable
internal fun ExportHistoryScreen(
    items: List<ExportHistoryUiItem>,
    query: String,
    filter: ExportHistoryFilter,
    selectedId: String?,
    onBack: () -> Unit,
    onQueryChange: (String) -> Unit,
    onFilterChange: (ExportHistoryFilter) -> Unit,
    onSelectedChange: (String) -> Unit,
    onOpen: (String) -> Unit,
    onSaveToDevice: (String) -> Unit,
    onShare: (String) -> Unit,
    onPrint: (String) -> Unit,
    onDeleteRequest: (String) -> Unit,
    onRefresh: () -> Unit,
) {
    // Trimming means surrounding spaces never affect matching. A query of only spaces becomes
    // empty, so it filters nothing.
    val needle = query.trim()
    // Nothing is remembered, so the whole list is filtered again on every recomposition.
    val visibleItems = items.filter { item ->
        val kept = when (filter) {
            ExportHistoryFilter.ALL -> true
            ExportHistoryFilter.PDF -> item.format == ExportHistoryFormat.PDF
            // Any format other than PDF counts as an image here.
            ExportHistoryFilter.IMAGE -> item.format != ExportHistoryFormat.PDF
            ExportHistoryFilter.SAVED -> item.savedToDevice
            ExportHistoryFilter.TEMPORARY -> !item.savedToDevice
        }
        // An item must pass the chip filter first and then the text test. With needle "pdf", a
        // fileName of "Scan.PDF" matches because case is ignored. createdAt is compared as text,
        // so a partial date also matches.
        kept && (needle.isEmpty() || listOf(item.fileName, item.purpose, item.createdAt).any { it.contains(needle, ignoreCase = true) })
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(canvasGray)
            .statusBarsPadding()
    ) {
        SupportTopBar(title = "导出历史", onBack = onBack)
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp),
            singleLine = true,
            placeholder = { ExportSearchPlaceholder() },
            leadingIcon = { SearchIcon() },
            trailingIcon = if (query.isEmpty()) null else {
                {
                    // ClearSearchIcon has no content description, so this semantics label is what
                    // names the button for accessibility.
                    IconButton(
                        onClick = ClearQueryAction(onQueryChange),
                        modifier = Modifier.semantics { contentDescription = "清空搜索" },
                    ) { ClearSearchIcon() }
                }
            },
            shape = RoundedCornerShape(18.dp),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 18.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One chip is drawn per enum entry, in declaration order. Only the selected chip gets
            // the check icon. The row scrolls sideways when the chips are wider than the screen.
            ExportHistoryFilter.entries.forEach { option ->
                FilterChip(
                    selected = filter == option,
                    onClick = { onFilterChange(option) },
                    label = { Text(option.label) },
                    leadingIcon = if (filter == option) { { SelectedCheckIcon() } } else null,
                )
            }
        }
        when {
            // This case is checked first, so when there are no exports at all this message shows
            // even if a query or filter is set.
            items.isEmpty() -> HistoryEmpty("还没有导出记录", "完成排版并导出 PDF 或图片后，文件会出现在这里。") {
                OutlinedButton(onClick = onRefresh) { ReloadButtonContent(this) }
            }
            // Exports exist but the query and filter hide all of them. The button clears the query
            // and then resets the filter to ALL, as two separate callbacks.
            visibleItems.isEmpty() -> HistoryEmpty("没有符合条件的导出记录", "换个关键词或筛选条件试试。") {
                OutlinedButton(onClick = { onQueryChange(""); onFilterChange(ExportHistoryFilter.ALL) }) { ClearFiltersButtonContent(this) }
            }
            else -> LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 18.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = ExportHistoryListBuilder(
                    visibleItems, selectedId, onSelectedChange, onOpen, onSaveToDevice, onShare, onPrint, onDeleteRequest,
                ),
            )
        }
    }
}

@Composable
private fun HistoryEmpty(title: String, message: String, action: @Composable () -> Unit) {
    // The column is centred, and the action slot is drawn last, below the message.
    Column(
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(title, color = ink, style = MaterialTheme.typography.titleMedium)
        Text(message, color = inkMuted, style = MaterialTheme.typography.bodyMedium)
        action()
    }
}

/**
 * One export: a format badge, the name, date, size, page count, purpose and where it is kept.
 * Tapping the header selects it; the selected card expands to its details and actions.
 */
@Composable
internal fun ExportHistoryCard(
    item: ExportHistoryUiItem,
    selected: Boolean,
    onSelect: () -> Unit,
    onOpen: () -> Unit,
    onSave: () -> Unit,
    onShare: () -> Unit,
    onPrint: () -> Unit,
    onDelete: () -> Unit,
) {
    // Only the border colour shows selection: jade when selected, divider otherwise.
    Card(
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = paper),
        border = BorderStroke(1.dp, if (selected) jade else divider),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Only this header row is clickable. Taps in the expanded detail area do not call
        // onSelect.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onSelect).padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(shape = RoundedCornerShape(10.dp), color = jadeSoft) {
                // The badge shows the format enum constant's name as it stands. The 44 dp minimum
                // width keeps short names from shrinking the badge.
                Text(
                    item.format.name,
                    modifier = Modifier.widthIn(min = 44.dp).padding(horizontal = 8.dp, vertical = 10.dp),
                    color = jade,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(item.fileName, color = ink, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // For example, this reads "createdAt · sizeLabel · 3 页" when pageCount is 3.
                Text(
                    "${item.createdAt} · ${item.sizeLabel} · ${item.pageCount} 页",
                    color = inkMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
                // A blank purpose drops this line entirely, so cards can differ in height.
                if (item.purpose.isNotBlank()) {
                    Text(item.purpose, color = inkMuted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Text(if (item.savedToDevice) "已保存" else "临时文件", color = jade, style = MaterialTheme.typography.labelSmall)
            }
            Icon(if (selected) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore, contentDescription = null, tint = inkMuted)
        }
        // The details are composed only while selected, and they expand and collapse with the
        // default animation. The trailing (this) passes the AnimatedVisibilityScope to the content
        // that ExportHistoryDetailContent returns.
        AnimatedVisibility(visible = selected) {
            ExportHistoryDetailContent(item, onOpen, onSave, onShare, onPrint, onDelete)(this)
        }
    }
}

@Composable
internal fun HistoryDetailRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
        // The fixed 72 dp label width lines up the values in a column across consecutive rows.
        Text(label, modifier = Modifier.width(72.dp), color = inkMuted, style = MaterialTheme.typography.bodySmall)
        Text(value, color = ink, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * A labelled action button: filled jade when primary, outlined otherwise, red text when
 * destructive.
 */
@Composable
internal fun HistoryAction(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit,
    primary: Boolean = false,
    enabled: Boolean = true,
    destructive: Boolean = false,
) {
    // One content block serves both button kinds. It is a plain composable, but it runs inside the
    // button's own Row, so icon, gap and label sit side by side.
    val content: @Composable () -> Unit = {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(label)
    }
    if (primary) {
        // A primary action always uses the filled jade style, so destructive only takes effect on
        // outlined buttons.
        Button(onClick = onClick, enabled = enabled, colors = ButtonDefaults.buttonColors(containerColor = jade)) { content() }
    } else {
        OutlinedButton(
            onClick = onClick,
            enabled = enabled,
            colors = ButtonDefaults.outlinedButtonColors(contentColor = if (destructive) inkDanger else ink),
        ) { content() }
    }
}
