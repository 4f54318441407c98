/*
 * Shows the material tools as a vertical list of tappable cards and maps each tool to an icon.
 * MaterialToolActions walks MaterialTool.values() in declaration order and builds one rounded
 * Surface per tool. A click on a card passes that tool to onOpenMaterialTool. Each card lays out
 * an icon, a title and the tool's description in a row. The single enabled flag turns every card
 * on or off together. icon is a separate exhaustive mapping from each enum entry to its vector.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Compress
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.FactCheck
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft

/** One row per material tool, in the enum's order; a click hands the tool to onOpenMaterialTool. */
@Composable
fun MaterialToolActions(onOpenMaterialTool: (MaterialTool) -> Unit, enabled: Boolean = true) {
    // spacedBy puts the 8dp gap only between cards, not before the first card or after the last.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Rows follow the enum's declaration order, so reordering the entries reorders the list.
        MaterialTool.values().forEach { tool ->
            Surface(
                onClick = { onOpenMaterialTool(tool) },
                enabled = enabled,
                modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                shape = RoundedCornerShape(16.dp),
                color = jadeSoft,
            ) {
                // Vertical centering keeps the icon level with the title and description when the
                // description wraps to several lines.
                Row(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                    ToolIcon(tool)()
                    // weight(1f) gives the text column all the width left after the icon, so long
                    // descriptions wrap instead of overflowing the card.
                    Column(Modifier.weight(1f).padding(start = 12.dp)) {
                        ToolTitle(tool)()
                        Text(tool.description, color = inkMuted, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

/** The icon of each tool, shared by the tool rows and the tool screen's summary card. */
internal fun icon(tool: MaterialTool): ImageVector = when (tool) {
    // The when has no else branch, so it is exhaustive over MaterialTool; a new entry will not
    // compile until it gets an icon here.
    MaterialTool.MIXED_COPY -> Icons.Outlined.Dashboard
    MaterialTool.UPLOAD_LIMIT -> Icons.Outlined.Compress
    MaterialTool.WATERMARK_COPIES -> Icons.Outlined.ContentCopy
    MaterialTool.SENSITIVE_FIELDS -> Icons.Outlined.VisibilityOff
    MaterialTool.PAGE_CHECK -> Icons.Outlined.FactCheck
    MaterialTool.BOOKLET -> Icons.Outlined.MenuBook
    MaterialTool.COPY_HISTORY -> Icons.Outlined.History
}
