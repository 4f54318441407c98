/*
 * Compose pieces for the workspace screens: a frame with a bottom navigation bar, header and title
 * rows, inline empty and error states, and a bottom panel over a dimmed scrim. The project menu,
 * rename and delete panels are built on that bottom panel. Project rows, a loading skeleton and
 * image thumbnails complete the set. Every user action leaves through a callback, and the caller
 * decides what shows next. The only state held here is the rename field's text and the thumbnail's
 * decoded bitmap.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Style
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.errorRed
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import com.gallabex.fuyin.scanner.ui.theme.paper

/** Shared building blocks of the workspace screens (home, projects, templates, project detail). */
internal val workspaceMaxContentWidth = 640.dp

/** The three workspace sections over a bottom navigation bar. */
@Composable
internal fun WorkspaceTabFrame(
    section: WorkspaceSection,
    onSectionSelected: (WorkspaceSection) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The background comes before statusBarsPadding, so the gray also fills behind the status bar
    // while the content starts below it. The weight on the content Box gives it all the height the
    // navigation bar leaves.
    Column(modifier.fillMaxSize().background(canvasGray).statusBarsPadding()) {
        // TopCenter places width-capped screens in the middle at the top when the window is wider
        // than they are.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopCenter) { content() }
        NavigationBar(containerColor = paper, modifier = Modifier.navigationBarsPadding()) {
            // Tabs appear in the enum's declaration order. Both when expressions must cover every
            // WorkspaceSection, so adding a section fails to compile until it has an icon and a
            // label.
            WorkspaceSection.values().forEach { item ->
                NavigationBarItem(
                    selected = item == section,
                    onClick = { onSectionSelected(item) },
                    icon = {
                        Icon(
                            when (item) {
                                WorkspaceSection.HOME -> Icons.Outlined.Home
                                WorkspaceSection.PROJECTS -> Icons.Outlined.Folder
                                WorkspaceSection.TEMPLATES -> Icons.Outlined.Style
                            },
                            contentDescription = null,
                        )
                    },
                    label = {
                        Text(
                            when (item) {
                                WorkspaceSection.HOME -> "首页"
                                WorkspaceSection.PROJECTS -> "项目"
                                WorkspaceSection.TEMPLATES -> "模板"
                            },
                        )
                    },
                )
            }
        }
    }
}

/**
 * The action button appears only when both actionText and onAction are given; either one alone
 * shows nothing. The weighted text column pushes the button to the end.
 */
@Composable
internal fun WorkspaceHeader(
    title: String,
    subtitle: String,
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.headlineMedium, color = ink, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = inkMuted)
        }
        if (actionText != null && onAction != null) {
            Button(onClick = onAction, colors = ButtonDefaults.buttonColors(containerColor = jade)) { Text(actionText) }
        }
    }
}

/**
 * Same rule as WorkspaceHeader: the text button needs both the label and the callback.
 */
@Composable
internal fun WorkspaceSectionTitle(
    title: String,
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, color = ink, fontWeight = FontWeight.Bold)
        if (actionText != null && onAction != null) TextButton(onClick = onAction) { Text(actionText, color = jade) }
    }
}

/**
 * The 10 dp spacer sits inside the check, so without an action no gap is left under the message.
 */
@Composable
internal fun WorkspaceInlineEmpty(
    title: String,
    message: String,
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, style = MaterialTheme.typography.titleMedium, color = ink)
        Spacer(Modifier.height(4.dp))
        Text(message, style = MaterialTheme.typography.bodyMedium, color = inkMuted)
        if (actionText != null && onAction != null) {
            Spacer(Modifier.height(10.dp))
            OutlinedButton(onClick = onAction) { Text(actionText, color = jade) }
        }
    }
}

/**
 * onRetry is only wired to the button; any loading state or retry logic belongs to the caller.
 */
@Composable
internal fun WorkspaceInlineError(message: String, onRetry: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, style = MaterialTheme.typography.bodyMedium, color = errorRed)
        Spacer(Modifier.height(8.dp))
        TextButton(onClick = onRetry, content = WorkspaceScreenSlots.RetryLabel)
    }
}

/** A panel over the screen; a tap on the scrim dismisses it. Its parent must be a Box. */
@Composable
internal fun WorkspaceOpaquePanel(
    title: String,
    subtitle: String,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The scrim is black at alpha 0x99, which is 153 of 255, about 60%. BottomCenter anchors the
    // sheet to the bottom edge, and a tap on the scrim calls onDismiss.
    Box(
        Modifier.fillMaxSize().background(Color(0x99000000)).clickable(onClick = onDismiss),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // widthIn before fillMaxWidth caps the sheet at workspaceMaxContentWidth. A 400 dp wide
        // window gets a 400 dp sheet; a 900 dp wide one gets a 640 dp sheet, centered.
        Surface(
            modifier = Modifier.widthIn(max = workspaceMaxContentWidth).fillMaxWidth().clickable(enabled = false) {},
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            color = paper,
        ) {
            // Navigation-bar padding sits outside the scroll, so the inset stays fixed while tall
            // content, such as the watermark editor, scrolls inside the sheet. The 20 dp padding
            // sits inside the scroll and moves with the content.
            Column(Modifier.navigationBarsPadding().verticalScroll(rememberScrollState()).padding(20.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        // Long titles stop at two lines with an ellipsis; the subtitle has no line
                        // limit.
                        Text(title, style = MaterialTheme.typography.titleLarge, color = ink, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = inkMuted)
                    }
                    // The close button's accessibility label is set on the button itself through
                    // semantics, and it calls the same onDismiss as the scrim.
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier.semantics { contentDescription = "关闭" },
                        content = WorkspaceScreenSlots.CloseIcon,
                    )
                }
                Spacer(Modifier.height(14.dp))
                // Caller content stacks in this scrolling Column, 14 dp below the header.
                content()
            }
        }
    }
}

/**
 * The tint colors both the icon and the title; the subtitle always stays muted. clickable comes
 * before padding, so the 14 dp vertical padding is part of the touch area.
 */
@Composable
internal fun WorkspacePanelAction(
    imageVector: ImageVector,
    title: String,
    subtitle: String,
    tint: Color = ink,
    onClick: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(imageVector, contentDescription = null, tint = tint)
        Spacer(Modifier.width(14.dp))
        Column {
            Text(title, style = MaterialTheme.typography.titleMedium, color = tint)
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = inkMuted)
        }
    }
}

/**
 * Each action only forwards its request. The panel does not close itself, so the caller must swap
 * or hide it.
 */
@Composable
internal fun WorkspaceProjectMenuPanel(
    project: WorkspaceProjectItem,
    onDismiss: () -> Unit,
    onRequestRename: () -> Unit,
    onRequestCopy: () -> Unit,
    onRequestDelete: () -> Unit,
) {
    // The project title is the panel title, capped at two lines by WorkspaceOpaquePanel.
    WorkspaceOpaquePanel(title = project.title, subtitle = "项目操作", onDismiss = onDismiss) {
        WorkspacePanelAction(Icons.Outlined.Edit, "重命名", "修改项目名称", onClick = onRequestRename)
        Divider(color = divider)
        WorkspacePanelAction(Icons.Outlined.ContentCopy, "复制", "创建一份项目副本", onClick = onRequestCopy)
        Divider(color = divider)
        WorkspacePanelAction(Icons.Outlined.DeleteOutline, "删除项目", "删除页面、设置和导出记录", tint = errorRed, onClick = onRequestDelete)
    }
}

@Composable
internal fun WorkspaceRenameProjectPanel(
    project: WorkspaceProjectItem,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // Keyed on project.id, the field resets to the title when another project is shown. A new
    // title for the same id keeps what the user has typed.
    var name by remember(project.id) { mutableStateOf(project.title) }
    WorkspaceOpaquePanel(title = "重命名", subtitle = project.title, onDismiss = onDismiss) {
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("项目名称") },
            singleLine = true,
            keyboardOptions = KeyboardOptions.Default,
        )
        Spacer(Modifier.height(14.dp))
        // The name goes to onConfirm as typed; nothing here trims it or checks for blank.
        Button(onClick = { onConfirm(name) }, modifier = Modifier.fillMaxWidth()) { Text("保存") }
    }
}

@Composable
internal fun WorkspaceDeleteProjectPanel(
    project: WorkspaceProjectItem,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    WorkspaceOpaquePanel(title = "删除项目", subtitle = project.title, onDismiss = onDismiss) {
        Text("删除后页面、设置和导出记录都无法恢复。", style = MaterialTheme.typography.bodyMedium, color = ink)
        Spacer(Modifier.height(14.dp))
        Row {
            // Cancel reuses onDismiss, so it behaves like a tap on the scrim or the close button.
            OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f), content = WorkspaceScreenSlots.CancelLabel)
            Spacer(Modifier.width(10.dp))
            Button(
                onClick = onConfirm,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = errorRed),
                content = WorkspaceScreenSlots.ConfirmDeleteLabel,
            )
        }
    }
}

@Composable
internal fun ProjectListSkeletonBlock() {
    // Three 72 dp rounded placeholder bars, each followed by a 10 dp gap, the last one included.
    Column(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
        repeat(3) {
            Box(Modifier.fillMaxWidth().height(72.dp).background(divider, RoundedCornerShape(14.dp)))
            Spacer(Modifier.height(10.dp))
        }
    }
}

/**
 * combinedClickable needs this opt-in. Tap and long press go to separate callbacks, and the caller
 * decides what each one opens.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ProjectListRow(
    project: WorkspaceProjectItem,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().combinedClickable(onClick = onClick, onLongClick = onLongClick).padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the first thumbnail path is used. With no paths, null reaches
        // WorkspaceFileThumbnail and the plain tile is drawn.
        WorkspaceFileThumbnail(project.thumbnailPaths.firstOrNull(), null, Modifier.size(52.dp))
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(project.title, style = MaterialTheme.typography.titleMedium, color = ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(project.description, style = MaterialTheme.typography.bodyMedium, color = inkMuted, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // listOfNotNull drops whichever of the two values is null. With only a headline of
            // "X", the line reads "X"; with both null, the Text is still drawn, but empty.
            Text(
                listOfNotNull(project.progressHeadline, project.updatedAt).joinToString(" · "),
                style = MaterialTheme.typography.labelMedium,
                color = inkMuted,
            )
        }
    }
}

/** A stored image file, or a plain jade tile when there is none or it can't be read. */
@Composable
internal fun WorkspaceFileThumbnail(
    modelPath: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
) {
    // Keyed on the path, each file is decoded once and reused across recompositions. inSampleSize
    // 4 decodes a quarter of each side: a 4000×3000 file becomes 1000×750. A thrown exception is
    // caught by runCatching, and a file that fails to decode yields null; either way the tile is
    // shown.
    val bitmap = remember(modelPath) {
        modelPath?.let { path -> runCatching { BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = 4 }) }.getOrNull() }
    }
    if (bitmap != null) {
        // ContentScale.Crop fills the given bounds and cuts off the overflow, keeping the aspect
        // ratio.
        Image(bitmap.asImageBitmap(), contentDescription, modifier.background(paper, RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop)
    } else {
        // The fallback uses the same 12 dp rounded shape, so rows keep a steady look whether or
        // not an image loads.
        Box(modifier.background(jadeSoft, RoundedCornerShape(12.dp)), contentAlignment = Alignment.Center) {
            WorkspaceScreenSlots.ProjectIcon()
        }
    }
}
