/*
 * Renders the workspace and, on its home tab, the list of materials and projects. WorkspaceScreen
 * picks which tab content to draw from model.selectedSection. The projects and templates tabs get
 * their query, filter, sort and lists from the model, so that state is held by the caller.
 * WorkspaceHome builds a lazy list with a fixed header, then shows an error, a loading skeleton or
 * the draft card and recent projects. Four remembered local values decide which overlay panel
 * shows. The project menu passes control to the rename or delete panel by clearing itself first,
 * and every panel clears its own value before it calls the matching WorkbenchActions callback.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeDark
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft

/** The workspace's three tabs: the home, ProjectsScreen and TemplatesScreen, chosen by model.selectedSection. */
@Composable
internal fun WorkspaceScreen(model: WorkspaceUiModel, actions: WorkspaceActions) {
    Box(Modifier.fillMaxSize()) {
        // Exactly one tab's content is composed at a time, so switching sections removes the old
        // tab from composition along with any remember state it held.
        when (model.selectedSection) {
            WorkspaceSection.HOME -> WorkspaceHome(model.home, actions.navigation, actions.workbench)
            WorkspaceSection.PROJECTS -> ProjectsScreen(
                model.projectQuery, model.projectFilter, model.projectSort, model.projects, actions.navigation, actions.projects,
            )
            WorkspaceSection.TEMPLATES -> TemplatesScreen(
                model.selectedTemplateKind, model.scanTemplates, model.watermarkTemplates, actions.navigation, actions.templates,
            )
        }
    }
}

@Composable
private fun WorkspaceHome(
    home: WorkspaceHomeModel,
    navigation: WorkspaceNavigationActions,
    actions: WorkbenchActions,
) {
    // These are plain remember, not rememberSaveable, so an open panel does not survive a
    // configuration change or process death. A null project value means that panel is hidden.
    var showCreationPanel by remember { mutableStateOf(false) }
    var menuProject by remember { mutableStateOf<WorkspaceProjectItem?>(null) }
    var renameProject by remember { mutableStateOf<WorkspaceProjectItem?>(null) }
    var deleteProject by remember { mutableStateOf<WorkspaceProjectItem?>(null) }
    WorkspaceTabFrame(WorkspaceSection.HOME, navigation.onSectionSelected) {
        // widthIn caps the list at workspaceMaxContentWidth before fillMaxSize applies, so on a
        // wide window the list fills only up to that cap, not the whole width.
        LazyColumn(
            modifier = Modifier.widthIn(max = workspaceMaxContentWidth).fillMaxSize(),
            contentPadding = PaddingValues(start = 22.dp, top = 20.dp, end = 22.dp, bottom = 28.dp),
        ) {
            // The header item is emitted in every state, including error and loading, so the
            // settings and creation buttons stay reachable even while the home data is missing.
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("材料工作台", style = MaterialTheme.typography.headlineMedium, color = ink, fontWeight = FontWeight.Bold)
                        Text("扫描、排版、导出，都在本机完成", style = MaterialTheme.typography.bodyMedium, color = inkMuted)
                    }
                    // The icon inside passes a null description, so the button's semantics
                    // modifier is the only spoken label for this control.
                    IconButton(onClick = navigation.onOpenSettings, modifier = Modifier.semantics { contentDescription = "打开设置" }) {
                        Icon(Icons.Outlined.Settings, contentDescription = null, tint = ink)
                    }
                }
                Spacer(Modifier.height(18.dp))
                Row {
                    // This button only opens the local creation panel. onCreateMaterial fires
                    // later, once a mode is picked in MaterialCreationPanel.
                    Button(
                        onClick = { showCreationPanel = true },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = jade),
                    ) {
                        Icon(Icons.Outlined.Add, contentDescription = null)
                        Spacer(Modifier.width(6.dp))
                        Text("新建材料")
                    }
                    Spacer(Modifier.width(10.dp))
                    OutlinedButton(onClick = actions.onOpenProTools, modifier = Modifier.weight(1f)) {
                        Icon(Icons.Outlined.AutoAwesome, contentDescription = null, tint = jade)
                        Spacer(Modifier.width(6.dp))
                        Text("专业工具", color = jade)
                    }
                }
                Spacer(Modifier.height(22.dp))
                WorkspaceSectionTitle(title = "继续上次的材料")
            }
            // Copied into a local val so the when branch can smart-cast it to non-null. A property
            // read on another object cannot be smart-cast.
            val error = home.errorMessage
            // The branches set a precedence: an error beats loading, and loading beats content.
            // With errorMessage set and loading true, only the inline error with its retry
            // callback shows.
            when {
                error != null -> item { WorkspaceInlineError(error, actions.onRetryHome) }
                home.loading -> item { ProjectListSkeletonBlock() }
                else -> {
                    // Also held in a local val, so the clickable lambda below captures a non-null
                    // draft and sends its id.
                    val draft = home.continueDraft
                    if (draft == null) {
                        item(content = WorkspaceScreenSlots.NoDraftItem)
                    } else {
                        item {
                            Row(
                                Modifier.fillMaxWidth()
                                    .background(jadeSoft, RoundedCornerShape(18.dp))
                                    .clickable { actions.onContinueDraft(draft.id) }
                                    .padding(16.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // An empty thumbnailPaths list gives null, which is passed on to
                                // WorkspaceFileThumbnail.
                                WorkspaceFileThumbnail(draft.thumbnailPaths.firstOrNull(), null, Modifier.width(52.dp).height(52.dp))
                                Spacer(Modifier.width(14.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(draft.title, style = MaterialTheme.typography.titleMedium, color = jadeDark)
                                    // Shows the draft's progress headline when there is one, and
                                    // its description when it is null.
                                    Text(draft.progressHeadline ?: draft.description, style = MaterialTheme.typography.bodyMedium, color = inkMuted)
                                }
                                Text("继续", color = jade, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                    // The recent-projects title and its view-all action appear with or without a
                    // draft, but not in the error or loading states.
                    item {
                        Spacer(Modifier.height(22.dp))
                        WorkspaceSectionTitle(title = "最近项目", actionText = "查看全部", onAction = actions.onViewAllProjects)
                    }
                    if (home.recentProjects.isEmpty()) {
                        item(content = WorkspaceScreenSlots.NoRecentProjectsItem)
                    } else {
                        // Rows are keyed by project id so that reordering keeps each row's item
                        // state. LazyColumn rejects duplicate keys, so ids in recentProjects must
                        // be unique.
                        items(home.recentProjects, key = { it.id }) { project ->
                            ProjectListRow(project, { actions.onOpenProject(project.id) }, { menuProject = project })
                            // A divider follows every row, including the last one.
                            Divider(color = divider)
                        }
                    }
                }
            }
        }
    }
    // Picking a mode hides the panel first and then calls onCreateMaterial. Dismissing the panel
    // only hides it.
    if (showCreationPanel) {
        MaterialCreationPanel(
            onDismiss = { showCreationPanel = false },
            onSelect = { mode ->
                showCreationPanel = false
                actions.onCreateMaterial(mode)
            },
        )
    }
    // Each menu choice clears menuProject first. Rename and delete then open their own panel for
    // the same project, while copy calls onCopyProject directly with no extra panel.
    menuProject?.let { project ->
        WorkspaceProjectMenuPanel(
            project = project,
            onDismiss = { menuProject = null },
            onRequestRename = { menuProject = null; renameProject = project },
            onRequestCopy = { menuProject = null; actions.onCopyProject(project.id) },
            onRequestDelete = { menuProject = null; deleteProject = project },
        )
    }
    // The second argument is the dismiss callback. The trailing lambda receives the name the user
    // typed, closes the panel, and then forwards the name with the project id.
    renameProject?.let { project ->
        WorkspaceRenameProjectPanel(project, { renameProject = null }) { name ->
            renameProject = null
            actions.onRenameProject(project.id, name)
        }
    }
    // Confirming deletion closes the panel before onDeleteProject runs, so the panel never stays
    // open over a project that has been removed.
    deleteProject?.let { project ->
        WorkspaceDeleteProjectPanel(project, { deleteProject = null }) {
            deleteProject = null
            actions.onDeleteProject(project.id)
        }
    }
}
