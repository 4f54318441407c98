/*
 * Renders the expanded details and action buttons for one export history entry, with each button
 * wired to a callback supplied at construction. The class is invoked as a function that takes an
 * AnimatedVisibilityScope, so an instance can be passed where animated content is expected. It
 * shows the save location and a readable format name, then a scrollable row of actions. When
 * item.canPrint is false, Print is disabled and a hint explains why.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.SaveAlt
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.inkMuted

// Expanded body of an export history card, shown inside AnimatedVisibility.
internal class ExportHistoryDetailContent(
    private val item: ExportHistoryUiItem,
    private val onOpen: () -> Unit,
    private val onSave: () -> Unit,
    private val onShare: () -> Unit,
    private val onPrint: () -> Unit,
    private val onDelete: () -> Unit,
) {
    /**
     * Reads the item's fields on each composition and passes the stored callbacks straight
     * through, so a click calls whichever lambdas this instance was built with.
     */
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Column {
            // The divider sits outside the padded column so it spans the full width and separates
            // this body from whatever the card shows above it.
            Divider(color = divider)
            Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
                HistoryDetailRow("保存位置", item.pathHint)
                // The when has no else branch, so it must cover every ExportHistoryFormat value to
                // compile; adding a format forces a label to be added here.
                HistoryDetailRow("文件格式", when (item.format) { ExportHistoryFormat.PDF -> "PDF 文档"; ExportHistoryFormat.PNG -> "PNG 图片"; ExportHistoryFormat.JPEG -> "JPEG 图片" })
                // Horizontal scrolling keeps all five buttons on a single line on narrow screens,
                // so they are neither wrapped nor clipped.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(top = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    HistoryAction(label = "打开", icon = Icons.Outlined.FolderOpen, onClick = onOpen, primary = true)
                    HistoryAction(label = "另存", icon = Icons.Outlined.SaveAlt, onClick = onSave)
                    HistoryAction(label = "分享", icon = Icons.Outlined.Share, onClick = onShare)
                    // Print is enabled only when canPrint is true, which is the same flag that
                    // controls the hint below.
                    HistoryAction(
                        label = "打印",
                        icon = Icons.Outlined.Print,
                        onClick = onPrint,
                        enabled = item.canPrint,
                    )
                    HistoryAction(label = "删除", icon = Icons.Outlined.DeleteOutline, onClick = onDelete, destructive = true)
                }
                // Because this uses the same flag as the Print button, the hint appears exactly
                // when that button is disabled; it says images cannot guarantee physical size and
                // suggests exporting a PDF to print.
                if (!item.canPrint) {
                    Text(
                        text = "图片不能保证物理尺寸，请导出 PDF 后打印。",
                        modifier = Modifier.padding(top = 8.dp),
                        color = inkMuted,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    }

}
