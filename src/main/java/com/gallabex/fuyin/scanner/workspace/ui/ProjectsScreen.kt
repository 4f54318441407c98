/*
 * Draws the workspace's project list tab and the overlay panels opened from it: a creation panel,
 * a sort panel, a per-project menu, and rename and delete panels. ProjectsScreen holds five pieces
 * of local state, and each non-null or true value shows one overlay after the tab frame. The list
 * content receives three of these state holders directly, so it reads and writes the same values
 * the overlays check. Each overlay callback clears its own state before it calls
 * ProjectListActions. Menu choices chain: rename and delete pass the project on to a second panel,
 * while copy acts at once.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft

@Composable
internal fun ProjectsScreen(
    query: String,
    selectedFilter: WorkspaceProjectFilter,
    selectedSort: WorkspaceProjectSort,
    collectionState: WorkspaceProjectCollectionState,
    navigationActions: WorkspaceNavigationActions,
    actions: ProjectListActions,
    modifier: Modifier = Modifier
) {
    // The MutableState holder is kept apart from its delegate because ProjectsScreenListContent
    // takes the holder itself; both share one value.
    val showCreationPanelState = remember { mutableStateOf(false) }
    var showCreationPanel by showCreationPanelState
    val showSortPanelState = remember { mutableStateOf(false) }
    var showSortPanel by showSortPanelState
    val menuProjectState = remember { mutableStateOf<WorkspaceProjectItem?>(null) }
    var menuProject by menuProjectState
    // Rename and delete targets need no holder object, since only the menu panel sets them.
    var renameProject by remember { mutableStateOf<WorkspaceProjectItem?>(null) }
    var deleteProject by remember { mutableStateOf<WorkspaceProjectItem?>(null) }

    WorkspaceTabFrame(
        section = WorkspaceSection.PROJECTS,
        onSectionSelected = navigationActions.onSectionSelected,
        modifier = modifier
    ) {
        // The width cap comes before fillMaxSize, so on wide screens the list fills the height but
        // is no wider than workspaceMaxContentWidth.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = workspaceMaxContentWidth)
                .fillMaxSize(),
            contentPadding = PaddingValues(start = 22.dp, top = 20.dp, end = 22.dp, bottom = 28.dp),
            content = ProjectsScreenListContent(
                collectionState, query, selectedFilter, selectedSort, actions,
                showCreationPanelState, showSortPanelState, menuProjectState
            )
        )
    }

    // Overlays are composed after the frame, each under its own condition, so each one draws above
    // the list while its state is set.
    if (showCreationPanel) {
        MaterialCreationPanel(
            onDismiss = { showCreationPanel = false },
            onSelect = { mode ->
                showCreationPanel = false
                actions.onCreateMaterial(mode)
            }
        )
    }

    // The sort change is forwarded only when an option is picked; dismissing leaves selectedSort
    // as it was.
    if (showSortPanel) {
        ProjectSortPanel(
            selectedSort = selectedSort,
            onDismiss = { showSortPanel = false },
            onSelect = { sort ->
                showSortPanel = false
                actions.onSortChange(sort)
            }
        )
    }

    // Clearing menuProject before setting renameProject or deleteProject closes the menu, so only
    // the follow-up panel remains. The captured project keeps its id even after the state is
    // cleared.
    menuProject?.let { project ->
        WorkspaceProjectMenuPanel(
            project = project,
            onDismiss = { menuProject = null },
            onRequestRename = {
                menuProject = null
                renameProject = project
            },
            onRequestCopy = {
                menuProject = null
                actions.onCopyProject(project.id)
            },
            onRequestDelete = {
                menuProject = null
                deleteProject = project
            }
        )
    }

    renameProject?.let { project ->
        WorkspaceRenameProjectPanel(
            project = project,
            onDismiss = { renameProject = null },
            onConfirm = { newName ->
                renameProject = null
                actions.onRenameProject(project.id, newName)
            }
        )
    }

    deleteProject?.let { project ->
        WorkspaceDeleteProjectPanel(
            project = project,
            onDismiss = { deleteProject = null },
            onConfirm = {
                deleteProject = null
                actions.onDeleteProject(project.id)
            }
        )
    }
}

@Composable
private fun ProjectSortPanel(
    selectedSort: WorkspaceProjectSort,
    onDismiss: () -> Unit,
    onSelect: (WorkspaceProjectSort) -> Unit
) {
    WorkspaceOpaquePanel(
        title = "项目排序",
        subtitle = "选择项目列表的排列方式",
        onDismiss = onDismiss
    ) {
        // Options are listed in enum declaration order, so reordering WorkspaceProjectSort changes
        // the panel order.
        val sortOptions = WorkspaceProjectSort.values()
        sortOptions.forEachIndexed { index, sort ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (selectedSort == sort) jadeSoft else Color.Transparent)
                    .clickable(
                        role = Role.RadioButton,
                        onClick = { onSelect(sort) }
                    )
                    .padding(horizontal = 14.dp, vertical = 15.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = sort.label(),
                        color = if (selectedSort == sort) jade else ink,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = sort.description(),
                        color = inkMuted,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                if (selectedSort == sort) {
                    Icon(Icons.Rounded.Check, contentDescription = "已选择", tint = jade)
                } else {
                    Icon(Icons.Rounded.ChevronRight, contentDescription = null, tint = inkMuted)
                }
            }
            // Spacers go only between rows. With the three current sort values, two spacers are
            // added and none follows the last row.
            if (index != WorkspaceProjectSort.values().lastIndex) Spacer(modifier = Modifier.height(6.dp))
        }
    }
}

/**
 * The when covers each enum constant and has no else branch, so a new filter value will not
 * compile until it has a label here.
 */
internal fun WorkspaceProjectFilter.label(): String =
    when (this) {
        WorkspaceProjectFilter.ALL -> "全部"
        WorkspaceProjectFilter.DRAFT -> "草稿"
        WorkspaceProjectFilter.COMPLETED -> "已完成"
    }

private fun WorkspaceProjectSort.label(): String =
    when (this) {
        WorkspaceProjectSort.UPDATED_DESCENDING -> "最近更新"
        WorkspaceProjectSort.CREATED_DESCENDING -> "最近创建"
        WorkspaceProjectSort.NAME_ASCENDING -> "名称升序"
    }

/**
 * The secondary line is shown under each sort label in the panel. Like label, it must map every
 * constant.
 */
private fun WorkspaceProjectSort.description(): String =
    when (this) {
        WorkspaceProjectSort.UPDATED_DESCENDING -> "最近编辑的项目排在前面"
        WorkspaceProjectSort.CREATED_DESCENDING -> "新创建的项目排在前面"
        WorkspaceProjectSort.NAME_ASCENDING -> "按项目名称的字符顺序排列"
    }
