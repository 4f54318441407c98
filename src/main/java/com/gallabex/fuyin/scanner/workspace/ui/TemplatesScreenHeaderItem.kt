/*
 * Emits the top of the templates list: a page header, a sideways-scrolling row with one filter
 * chip per template kind, an intro block and a section title, separated by fixed spacers. Every
 * part reads from selectedKind. A chip click only reports the tapped kind through
 * actions.onKindSelected, so the highlight moves only when the caller passes the new kind back in.
 * Create actions in the header, intro and section title exist only for the watermark kind, and
 * each calls onCreateTemplate with that kind.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft

@Composable
internal fun LazyItemScope.TemplatesScreenHeaderItem(
    selectedKind: WorkspaceTemplateKind,
    actions: TemplateActions,
) {
    WorkspaceHeader(
        title = "模板",
        subtitle = "把常用扫描流程和用途水印保存下来",
        actionText = if (selectedKind == WorkspaceTemplateKind.WATERMARK) "新建" else null,
        onAction = if (selectedKind == WorkspaceTemplateKind.WATERMARK) {
            { actions.onCreateTemplate(selectedKind) }
        } else {
            null
        },
    )

    Spacer(Modifier.height(20.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Chips follow enum declaration order; the label is scan text for SCAN and watermark text
        // for any other kind.
        WorkspaceTemplateKind.values().forEach { kind ->
            FilterChip(
                selected = selectedKind == kind,
                onClick = { actions.onKindSelected(kind) },
                label = { Text(if (kind == WorkspaceTemplateKind.SCAN) "扫描模板" else "水印模板") },
                modifier = Modifier.heightIn(min = 48.dp),
                leadingIcon = if (selectedKind == kind) {
                    { Icon(Icons.Outlined.CheckCircle, contentDescription = null, Modifier.size(17.dp)) }
                } else {
                    null
                },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = jadeSoft,
                    selectedLabelColor = jade,
                    selectedLeadingIconColor = jade,
                ),
            )
        }
    }

    Spacer(Modifier.height(18.dp))

    TemplateIntro(
        kind = selectedKind,
        onCreate = if (selectedKind == WorkspaceTemplateKind.WATERMARK) {
            { actions.onCreateTemplate(selectedKind) }
        } else {
            null
        },
    )

    Spacer(Modifier.height(24.dp))

    WorkspaceSectionTitle(
        title = if (selectedKind == WorkspaceTemplateKind.SCAN) "扫描模板" else "用途水印",
        actionText = if (selectedKind == WorkspaceTemplateKind.WATERMARK) "新建" else null,
        onAction = if (selectedKind == WorkspaceTemplateKind.WATERMARK) {
            { actions.onCreateTemplate(selectedKind) }
        } else {
            null
        },
    )

}
