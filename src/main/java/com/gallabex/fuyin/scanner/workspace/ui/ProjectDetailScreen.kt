/*
 * Renders a project's detail screen in Jetpack Compose as a scrolling column: a header, the
 * project content, and then either a single empty-export placeholder or one row per export record.
 * Overlay panels for the project menu, rename and delete sit on top of that column. Three
 * remembered booleans decide which overlay shows: each menu action closes the menu and opens its
 * follow-up panel, and each panel's confirm callback hides that panel before calling into
 * ProjectDetailActions. Internal helper composables build the page tiles, the add-page tile, the
 * watermark row, delivery buttons and export rows, with labels and colors chosen by status. A
 * private mapper turns the detail into the WorkspaceProjectItem that the rename and delete panels
 * take.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Divider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.studio.MaterialTool
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeDark
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import com.gallabex.fuyin.scanner.ui.theme.paper

/**
 * Overlay visibility lives only in this composable through remember, not rememberSaveable. It
 * therefore survives recomposition but resets when the screen leaves composition or the activity
 * is recreated.
 */
@Composable
internal fun ProjectDetailScreen(
    project: WorkspaceProjectDetail,
    actions: ProjectDetailActions,
    modifier: Modifier = Modifier,
    onOpenMaterialTool: (MaterialTool) -> Unit = {}
) {
    // Each menu action sets this flag false in the same click that raises the rename or delete
    // flag, so the menu and a follow-up panel are never shown together.
    var showProjectMenu by remember { mutableStateOf(false) }
    var showRenamePanel by remember { mutableStateOf(false) }
    var showDeletePanel by remember { mutableStateOf(false) }
    // Keyed on project, so the mapped item is rebuilt only when a project that is not equal to the
    // previous one arrives, not on every recomposition.
    val projectItem = remember(project) { project.toProjectItem() }
    // True only if at least one record is READY. An empty list, or a list with only failed
    // records, gives false.
    val hasExports = project.exportRecords.any { it.status == WorkspaceExportStatus.READY }

    // Insets are consumed for the status bar, the navigation bar and the keyboard, so the list and
    // overlays stay clear of all three. TopCenter keeps the width-capped list centered on wide
    // windows.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(canvasGray)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding(),
        contentAlignment = Alignment.TopCenter
    ) {
        // widthIn comes before fillMaxSize, so on a wide window the list is capped at
        // workspaceMaxContentWidth, and on a narrow one it fills the width.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = workspaceMaxContentWidth)
                .fillMaxSize(),
            contentPadding = PaddingValues(start = 22.dp, top = 10.dp, end = 22.dp, bottom = 34.dp)
        ) {
            item {
                ProjectDetailHeader(actions, { showProjectMenu = true }, project)
            }

            // ProjectDetailItemContent returns a function that is invoked here with the
            // LazyItemScope receiver, so the content composes inside this lazy item.
            item {
                ProjectDetailItemContent(
                    project = project,
                    actions = actions,
                    hasExports = hasExports,
                    onOpenMaterialTool = onOpenMaterialTool
                )(this)
            }

            // An empty record list produces one placeholder item. Otherwise each record becomes
            // its own lazy item, and the empty state and the records never appear together.
            if (project.exportRecords.isEmpty()) {
                item {
                    ExportEmptyItemContent(actions)(this)
                }
            } else {
                // Keys come from ExportRecordIdSelector for each record, and LazyColumn needs them
                // to be unique within the list. Stable keys let item state follow a record when
                // the list is reordered.
                items(
                    count = project.exportRecords.size,
                    key = { index -> ExportRecordIdSelector(project.exportRecords[index])!! }
                ) { index ->
                    ExportRecordItemContent(project.exportRecords, actions)(this, index)
                }
            }
        }

        // The overlays are declared after the LazyColumn in the same Box, so they draw on top of
        // the list.
        if (showProjectMenu) {
            WorkspaceOpaquePanel(
                title = project.title,
                subtitle = "项目设置",
                onDismiss = { showProjectMenu = false }
            ) {
                // Renaming does not happen here. This action only swaps the menu for the rename
                // panel.
                WorkspacePanelAction(
                    imageVector = Icons.Outlined.Edit,
                    title = "重命名",
                    subtitle = "修改项目名称",
                    onClick = {
                        showProjectMenu = false
                        showRenamePanel = true
                    }
                )
                Divider(color = divider)
                // Deleting takes two steps: this entry opens the confirmation panel, and only that
                // panel's confirm calls onDeleteProject.
                WorkspacePanelAction(
                    imageVector = Icons.Outlined.DeleteOutline,
                    title = "删除项目",
                    subtitle = "删除页面、设置和导出记录",
                    tint = Color(0xFFB3261E),
                    onClick = {
                        showProjectMenu = false
                        showDeletePanel = true
                    }
                )
            }
        }

        // The panel receives the remembered projectItem. Confirm hides the panel first and then
        // passes the entered name to onRenameProject, while dismiss only hides it.
        if (showRenamePanel) {
            WorkspaceRenameProjectPanel(
                project = projectItem,
                onDismiss = { showRenamePanel = false },
                onConfirm = { name ->
                    showRenamePanel = false
                    actions.onRenameProject(name)
                }
            )
        }

        // Dismissing leaves the project untouched. Only onConfirm reaches actions.onDeleteProject.
        if (showDeletePanel) {
            WorkspaceDeleteProjectPanel(
                project = projectItem,
                onDismiss = { showDeletePanel = false },
                onConfirm = {
                    showDeletePanel = false
                    actions.onDeleteProject()
                }
            )
        }
    }
}

@Composable
private fun ProjectDetailHeader(
    actions: ProjectDetailActions,
    onMenu: () -> Unit,
    project: WorkspaceProjectDetail
) {
    ProjectDetailTopBar(onBack = actions.onBack, onMenu = onMenu)
    Spacer(Modifier.height(8.dp))
    Text(text = project.title, style = MaterialTheme.typography.headlineSmall, color = ink, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(4.dp))
    // Description and updatedAt are joined with a middle dot, so "Scans" and "today" give "Scans ·
    // today".
    Text(text = "${project.description} · ${project.updatedAt}", style = MaterialTheme.typography.bodyMedium, color = inkMuted)
    Spacer(Modifier.height(18.dp))
}

@Composable
private fun ProjectDetailTopBar(
    onBack: () -> Unit,
    onMenu: () -> Unit
) {
    // The title takes weight(1f), which pushes the menu button to the far end while the back
    // button stays at the start.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon slot has no description of its own, so the semantics modifier gives the button
        // its accessibility label.
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .size(48.dp)
                .semantics { contentDescription = topBarBackSemantics }
        ) { ProjectDetailSlots.BackIcon() }
        Text(
            text = "项目详情",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
            color = inkMuted
        )
        IconButton(
            onClick = onMenu,
            modifier = Modifier
                .size(48.dp)
                .semantics { contentDescription = topBarMenuSemantics }
        ) { ProjectDetailSlots.MenuIcon() }
    }
}

/**
 * Clipping comes before clickable, so the ripple follows the 14dp rounded corners. Padding comes
 * after clickable, so the bottom 8dp still responds to taps.
 */
@Composable
internal fun ProjectPageTile(
    page: WorkspaceProjectPage,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(132.dp)
            .clip(RoundedCornerShape(14.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(bottom = 8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            // The thumbnail takes the full 132dp width, and aspectRatio 0.74 makes it about
            // 178.4dp tall (132 / 0.74).
            WorkspaceFileThumbnail(
                modelPath = page.thumbnailPath,
                contentDescription = page.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.74f)
            )
            // align overrides the Box's TopStart for this child only, placing the pill at the
            // bottom-left of the thumbnail. The padding applied after align insets it by 7dp.
            PageStatusPill(
                status = page.status,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(7.dp)
            )
        }
        Spacer(Modifier.height(8.dp))
        // The title is held to one line and the description to two, so tiles in a row keep a
        // bounded height.
        Text(
            text = page.title,
            style = MaterialTheme.typography.titleMedium,
            color = ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(Modifier.height(2.dp))
        Text(
            text = page.description,
            style = MaterialTheme.typography.bodyMedium,
            color = inkMuted,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * A minimum height of 178dp roughly matches the 178.4dp thumbnail in ProjectPageTile. The
 * semantics label sits on the whole clickable column, since its icon slot carries none.
 */
@Composable
internal fun AddProjectPageTile(onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .width(132.dp)
            .heightIn(min = 178.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xFFF8FAF9))
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { contentDescription = addProjectTileSemantics }
            .padding(14.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Surface(
            modifier = Modifier.size(48.dp),
            shape = RoundedCornerShape(15.dp),
            color = jadeSoft
        ) { ProjectDetailSlots.AddPageIcon() }
        Spacer(Modifier.height(10.dp))
        Text(
            text = "添加页",
            fontWeight = FontWeight.SemiBold,
            color = jadeDark
        )
        Spacer(Modifier.height(3.dp))
        Text(
            text = "拍摄或导入",
            style = MaterialTheme.typography.bodyMedium,
            color = inkMuted
        )
    }
}

@Composable
private fun PageStatusPill(
    status: WorkspacePageStatus,
    modifier: Modifier = Modifier
) {
    // Both when blocks are expressions over the enum and must be exhaustive. A new
    // WorkspacePageStatus value will not compile until it gets a label here and a color below.
    val label = when (status) {
        WorkspacePageStatus.READY -> "已就绪"
        WorkspacePageStatus.PROCESSING -> "处理中"
        WorkspacePageStatus.NEEDS_ATTENTION -> "待处理"
    }
    val color = when (status) {
        WorkspacePageStatus.READY -> jade
        WorkspacePageStatus.PROCESSING -> Color(0xFF2767A5)
        WorkspacePageStatus.NEEDS_ATTENTION -> Color(0xFF9A5B10)
    }
    // The background is applied before the padding, so the rounded translucent backdrop covers the
    // padding too. This keeps the label readable over any thumbnail.
    Text(
        text = label,
        modifier = modifier
            .background(paper.copy(alpha = 0.94f), RoundedCornerShape(10.dp))
            .padding(horizontal = 8.dp, vertical = 5.dp),
        style = MaterialTheme.typography.labelMedium,
        color = color
    )
}

@Composable
internal fun WatermarkSettingsRow(
    enabled: Boolean,
    text: String,
    onToggle: (Boolean) -> Unit,
    onEdit: () -> Unit
) {
    // Only the text column responds to onEdit. The icon is not clickable, and the Switch handles
    // onToggle on its own.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Surface(
            modifier = Modifier.size(48.dp),
            shape = RoundedCornerShape(14.dp),
            color = jadeSoft
        ) { ProjectDetailSlots.WatermarkIcon() }
        Spacer(Modifier.width(14.dp))
        Column(
            modifier = Modifier
                .weight(1f)
                .clickable(role = Role.Button, onClick = onEdit)
                .padding(vertical = 6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // When enabled, whitespace-only text counts as blank and shows the fallback label, so
            // "  " shows the fallback. When disabled, the disabled label shows whatever the text
            // holds.
            Text(
                text = if (enabled) text.ifBlank { "已开启用途水印" } else "未启用用途水印",
                style = MaterialTheme.typography.titleMedium,
                color = ink,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(3.dp))
            Text(
                text = "点按编辑文字、强度与平铺方式",
                style = MaterialTheme.typography.bodyMedium,
                color = inkMuted
            )
        }
        Switch(
            checked = enabled,
            onCheckedChange = onToggle,
            modifier = Modifier.semantics { contentDescription = watermarkSwitchSemantics }
        )
    }
}

@Composable
internal fun ProjectDeliveryAction(
    label: String,
    icon: ImageVector,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // heightIn sets a 62dp minimum, so buttons with short labels still match the taller
    // icon-over-label layout.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = 62.dp),
        enabled = enabled,
        shape = RoundedCornerShape(15.dp),
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp)
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The icon has no description because the label text below it names the action.
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp))
            Spacer(Modifier.height(3.dp))
            Text(label, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/**
 * Every status other than READY is drawn the same way: not clickable, with the error icon and
 * colors and the failure label in place of the chevron.
 */
@Composable
internal fun ExportRecordRow(
    record: WorkspaceExportRecord,
    onOpen: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                enabled = record.status == WorkspaceExportStatus.READY,
                role = Role.Button,
                onClick = onOpen
            )
            .padding(vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Surface(
            modifier = Modifier.size(46.dp),
            shape = RoundedCornerShape(13.dp),
            color = if (record.status == WorkspaceExportStatus.READY) jadeSoft else Color(0xFFFFEDEA)
        ) {
            Icon(
                imageVector = if (record.status == WorkspaceExportStatus.READY) Icons.Outlined.FileDownload else Icons.Outlined.ErrorOutline,
                contentDescription = null,
                modifier = Modifier.padding(11.dp),
                tint = if (record.status == WorkspaceExportStatus.READY) jade else Color(0xFFB3261E)
            )
        }
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = record.fileName,
                style = MaterialTheme.typography.titleMedium,
                color = ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(3.dp))
            // The format, size and time are joined with middle dots, so "PDF", "2 MB" and "today"
            // give "PDF · 2 MB · today".
            Text(
                text = "${record.formatLabel} · ${record.sizeLabel} · ${record.createdAt}",
                style = MaterialTheme.typography.bodyMedium,
                color = inkMuted,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        if (record.status == WorkspaceExportStatus.READY) {
            Icon(Icons.Rounded.ChevronRight, contentDescription = "打开导出文件", tint = inkMuted)
        } else {
            Text("导出失败", style = MaterialTheme.typography.labelMedium, color = Color(0xFFB3261E))
        }
    }
}

/**
 * pageCount counts every page, but thumbnailPaths drops pages whose path is null. Three pages with
 * one missing thumbnail therefore give pageCount 3 and two paths.
 */
private fun WorkspaceProjectDetail.toProjectItem(): WorkspaceProjectItem {
    return WorkspaceProjectItem(
        id = id,
        title = title,
        description = description,
        updatedAt = updatedAt,
        pageCount = pages.size,
        status = status,
        thumbnailPaths = pages.mapNotNull { it.thumbnailPath }
    )
}

/**
 * These strings are the accessibility descriptions for controls whose visible content is only an
 * icon or that need a label of their own, read by the semantics modifiers above.
 */
private const val topBarBackSemantics = "返回"
private const val topBarMenuSemantics = "项目菜单"
private const val addProjectTileSemantics = "添加页面"
private const val watermarkSwitchSemantics = "用途水印开关"
