/*
 * Renders the project detail header as one lazy-list item: page thumbnails, watermark settings,
 * material tool shortcuts, delivery buttons and an export button, then the export records heading.
 * It keeps no state of its own and forwards every action to ProjectDetailActions or
 * onOpenMaterialTool. The caller-supplied hasExports flag gates the save, share and print buttons
 * and is passed to the export button label.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.SaveAlt
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.studio.MaterialTool
import com.gallabex.fuyin.scanner.studio.MaterialToolActions
import com.gallabex.fuyin.scanner.ui.theme.inkMuted

/**
 * hasExports is taken as given rather than derived from project here, so the caller must keep it
 * in step with the export records.
 */
internal class ProjectDetailItemContent(
    private val project: WorkspaceProjectDetail,
    private val actions: ProjectDetailActions,
    private val onOpenMaterialTool: (MaterialTool) -> Unit,
    private val hasExports: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // ProjectPagesBuilder supplies the row's items from project and actions; with no pages the
        // row is empty, so the hint below explains why.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = ProjectPagesBuilder(project, actions),
        )
        if (project.pages.isEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text(text = "当前项目还没有页面，添加后可以开始拍摄或导入。", color = inkMuted, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(26.dp))
        WorkspaceSectionTitle(title = "用途水印")
        Spacer(Modifier.height(4.dp))
        // The shown enabled state and text come from project, so they change only when a new
        // project detail is passed in; toggling and editing go straight to the actions.
        WatermarkSettingsRow(
            enabled = project.watermarkEnabled,
            text = project.watermarkText,
            onToggle = actions.onToggleWatermark,
            onEdit = actions.onEditWatermark,
        )
        Spacer(Modifier.height(24.dp))
        WorkspaceSectionTitle(title = "继续处理这份材料")
        Spacer(Modifier.height(12.dp))
        MaterialToolActions(
            onOpenMaterialTool = onOpenMaterialTool,
        )

        Spacer(Modifier.height(24.dp))
        WorkspaceSectionTitle(title = "导出与交付")
        Spacer(Modifier.height(14.dp))
        // Delivery actions stay disabled until at least one export exists.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each delivery button has weight 1f, so the three split the width left after the 10dp
            // gaps equally, and all share the hasExports gate.
            ProjectDeliveryAction(
                label = "保存",
                icon = Icons.Outlined.SaveAlt,
                enabled = hasExports,
                onClick = actions.onSaveLatest,
                modifier = Modifier.weight(1f),
            )
            ProjectDeliveryAction(
                label = "分享",
                icon = Icons.Outlined.Share,
                enabled = hasExports,
                onClick = actions.onShareLatest,
                modifier = Modifier.weight(1f),
            )
            ProjectDeliveryAction(
                label = "打印",
                icon = Icons.Outlined.Print,
                enabled = hasExports,
                onClick = actions.onPrintLatest,
                modifier = Modifier.weight(1f),
            )
        }
        Spacer(Modifier.height(10.dp))
        // No enabled flag is passed, so this button works even without exports and is the way to
        // make the first one.
        OutlinedButton(
            onClick = actions.onExportAgain,
            modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
            shape = RoundedCornerShape(16.dp),
        ) {
            // The label is built from hasExports and then invoked with the button's RowScope, so
            // its content lays out inside the button.
            ExportButtonLabel(hasExports)(this)
        }

        Spacer(Modifier.height(24.dp))
        // The heading closes this item, so any list items after it appear under the export records
        // title.
        WorkspaceSectionTitle(title = "导出记录")
    }
}
