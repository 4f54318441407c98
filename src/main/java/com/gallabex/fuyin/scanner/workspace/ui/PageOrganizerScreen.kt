/*
 * Draws the page organizer as a column of four parts. A header shows the page count and an album
 * import button. An optional status banner is chosen from OrganizerScreenState. Below it sits
 * either the page list or an empty-state prompt, and a bottom bar holds the add-page and continue
 * buttons. Each PageCard receives the screen's callbacks and calls them with its own page id, and
 * PageAction turns each icon into an equal-width labelled button. The screen keeps no state of its
 * own: selection, order and quality all arrive through pages, so an action shows only after the
 * caller passes a new list.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.errorRed
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import com.gallabex.fuyin.scanner.ui.theme.paper
import com.gallabex.fuyin.scanner.ui.theme.warning

/**
 * Lists the pages of a multi-page material in order. Every page action takes the page id; the
 * caller resolves it to an index at call time. Add-page buttons start a capture, import buttons
 * pick a batch from the album, and entering the layout needs at least one page and no work running.
 */
@Composable
fun PageOrganizerScreen(
    pages: List<PageOrganizerItem>,
    state: OrganizerScreenState,
    onBack: () -> Unit,
    onExpand: (String) -> Unit,
    onRotate: (String) -> Unit,
    onRotateLeft: (String) -> Unit,
    onDuplicate: (String) -> Unit,
    onMoveUp: (String) -> Unit,
    onMoveDown: (String) -> Unit,
    onDelete: (String) -> Unit,
    onContinue: () -> Unit,
    onAddPage: () -> Unit,
    onRetry: () -> Unit,
    onAddBatch: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(canvasGray).statusBarsPadding().navigationBarsPadding()) {
        // The header row is at least 64 dp tall, and the weighted title column pushes the import
        // button to the end.
        Row(Modifier.fillMaxWidth().heightIn(min = 64.dp).padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, modifier = Modifier.semantics { contentDescription = "返回" }) { ArrowBackIcon() }
            Column(Modifier.weight(1f)) {
                Text("整理页面", color = ink, style = MaterialTheme.typography.titleLarge)
                Text("共 ${pages.size} 页，可排序、旋转或删除", color = inkMuted, style = MaterialTheme.typography.bodyMedium)
            }
            // Import is disabled only while work is Processing; in the Error and Ready states it
            // stays available.
            OutlinedButton(onClick = onAddBatch, enabled = state !is OrganizerScreenState.Processing, content = ImportButtonContent)
        }
        when (state) {
            is OrganizerScreenState.Processing -> Row(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // A non-null progress draws a determinate ring that expects a fraction from 0 to
                // 1, so 0.4 fills two fifths of it. A null progress draws the indeterminate
                // spinner with a 2 dp stroke.
                if (state.progress != null) CircularProgressIndicator(progress = { state.progress }, Modifier.size(20.dp))
                else CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                Text(state.message, Modifier.padding(start = 10.dp), color = inkMuted)
            }
            is OrganizerScreenState.Error -> Surface(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp), shape = RoundedCornerShape(16.dp), color = paper, border = BorderStroke(1.dp, errorRed)) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(state.message, color = errorRed)
                        Text(state.recoveryHint, color = inkMuted, style = MaterialTheme.typography.bodySmall)
                    }
                    // Retry only reports the tap. The error banner goes away only when the caller
                    // passes a state other than Error.
                    OutlinedButton(onClick = onRetry, content = PageOrganizerSlots.RetryLabel)
                }
            }
            // Ready adds no banner, so the list follows the header directly.
            OrganizerScreenState.Ready -> Unit
        }
        // weight(1f) gives the list or the empty prompt all the height between the banner and the
        // bottom bar. The centre alignment only affects the empty prompt, because the list fills
        // the box.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            if (pages.isEmpty()) {
                Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("还没有页面", color = inkMuted)
                    // With no pages, the prompt offers both capture and album import. Its import
                    // button follows the same Processing rule as the one in the header.
                    Button(onClick = onAddPage, colors = ButtonDefaults.buttonColors(containerColor = jade), content = TakeFirstPageButtonContent)
                    OutlinedButton(onClick = onAddBatch, enabled = state !is OrganizerScreenState.Processing, content = ImportFromAlbumButtonContent)
                }
            } else {
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Items are keyed by page id, so a card keeps its identity when the list is
                    // reordered. LazyColumn throws on duplicate keys, so a duplicated page needs a
                    // fresh id. The move flags come from position: with three pages, index 0 can
                    // only move down and index 2 only up, while a single page can move neither
                    // way.
                    itemsIndexed(pages, key = { _, page -> page.id }) { index, page ->
                        PageCard(page, index > 0, index < pages.lastIndex, onExpand, onRotate, onRotateLeft, onDuplicate, onMoveUp, onMoveDown, onDelete)
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth().background(paper).padding(horizontal = 18.dp, vertical = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton(onClick = onAddPage, modifier = Modifier.heightIn(min = 52.dp), content = RetakeButtonContent)
            // Continue needs at least one page and the Ready state, so it is off while Processing
            // and while an Error banner is shown.
            Button(
                onClick = onContinue,
                enabled = pages.isNotEmpty() && state is OrganizerScreenState.Ready,
                modifier = Modifier.weight(1f).heightIn(min = 52.dp),
                colors = ButtonDefaults.buttonColors(containerColor = jade),
                content = EnterLayoutButtonContent,
            )
        }
    }
}

/** One page: a tap selects it; the icon buttons carry the spoken labels their icons lack. */
@Composable
private fun PageCard(
    page: PageOrganizerItem,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onExpand: (String) -> Unit,
    onRotate: (String) -> Unit,
    onRotateLeft: (String) -> Unit,
    onDuplicate: (String) -> Unit,
    onMoveUp: (String) -> Unit,
    onMoveDown: (String) -> Unit,
    onDelete: (String) -> Unit,
) {
    // A tap anywhere on the card outside the action buttons calls onExpand with the page id. The
    // selected flag only switches the fill and border between the jade colours and the neutral
    // ones.
    Surface(
        onClick = { onExpand(page.id) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = if (page.selected) jadeSoft else paper,
        border = BorderStroke(1.dp, if (page.selected) jade else divider),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(72.dp).background(canvasGray, RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
                    // Without a thumbnail, the 72 dp box shows only its grey background. With one,
                    // ContentScale.Fit keeps the whole page visible, and displayLabel becomes its
                    // spoken description.
                    page.thumbnail?.let { Image(it.asImageBitmap(), page.displayLabel, Modifier.fillMaxSize(), contentScale = ContentScale.Fit) }
                }
                Column(Modifier.weight(1f).padding(start = 12.dp)) {
                    Text(page.displayLabel, color = ink, style = MaterialTheme.typography.titleSmall)
                    Text(
                        page.qualityMessage,
                        color = when (page.quality) {
                            OrganizerPageQuality.GOOD -> jade
                            OrganizerPageQuality.NEEDS_REVIEW -> warning
                            OrganizerPageQuality.POOR -> errorRed
                            OrganizerPageQuality.PROCESSING -> inkMuted
                        },
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Each of the six PageActions takes weight(1f), so they share the card width equally.
            Row(Modifier.fillMaxWidth()) {
                // Only the move actions depend on position; rotation, duplication and deletion are
                // enabled on every page.
                PageAction("上移", canMoveUp, { onMoveUp(page.id) }, PageOrganizerSlots.MoveUpIcon)
                PageAction("下移", canMoveDown, { onMoveDown(page.id) }, PageOrganizerSlots.MoveDownIcon)
                PageAction("向左旋转", true, { onRotateLeft(page.id) }, PageOrganizerSlots.RotateLeftIcon)
                PageAction("向右旋转", true, { onRotate(page.id) }, RotateRightIcon)
                PageAction("复制此页", true, { onDuplicate(page.id) }) { Icon(Icons.Outlined.ContentCopy, null) }
                // Delete calls onDelete on the first tap; its red tint is the only thing that sets
                // it apart from the other actions.
                PageAction("删除此页", true, { onDelete(page.id) }) { Icon(Icons.Outlined.DeleteOutline, null, tint = errorRed) }
            }
        }
    }
}

/**
 * The RowScope receiver is what makes weight available. The label becomes the button's content
 * description because every icon passed in has none, and a disabled button keeps its label but
 * ignores taps.
 */
@Composable
private fun RowScope.PageAction(label: String, enabled: Boolean, onClick: () -> Unit, icon: @Composable () -> Unit) {
    IconButton(onClick = onClick, enabled = enabled, modifier = Modifier.weight(1f).semantics { contentDescription = label }, content = icon)
}
