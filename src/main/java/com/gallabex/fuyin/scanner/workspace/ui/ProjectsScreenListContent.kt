/*
 * Builds the lazy-list body of the projects screen: a header item always comes first, then one
 * block chosen by the collection state, which is a loading skeleton, an error item, an empty item
 * or the project rows. The class is itself a function on LazyListScope, so it can be handed to a
 * lazy column and run whenever that list is rebuilt. Callbacks in actions handle opening projects
 * and changing the query. The three MutableState fields are written directly to show the creation
 * panel, the sort panel or a row's menu.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Divider
import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.ui.theme.divider

internal class ProjectsScreenListContent(
    private val collectionState: WorkspaceProjectCollectionState,
    private val query: String,
    private val selectedFilter: WorkspaceProjectFilter,
    private val selectedSort: WorkspaceProjectSort,
    private val actions: ProjectListActions,
    private val showCreationPanel: MutableState<Boolean>,
    private val showSortPanel: MutableState<Boolean>,
    private val menuProject: MutableState<WorkspaceProjectItem?>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The header is added before the state branch, so search and filter controls stay visible
        // during loading, on errors and when the list is empty.
        lazyColumn.item {
            ProjectsHeaderItem(
                query = query,
                actions = actions,
                showCreationPanelState = showCreationPanel,
                selectedFilter = selectedFilter,
                showSortPanelState = showSortPanel
            )(this)
        }
        when (collectionState) {
            WorkspaceProjectCollectionState.Loading -> {
                lazyColumn.item { ProjectListSkeletonBlock() }
            }

            is WorkspaceProjectCollectionState.Error -> {
                lazyColumn.item { ProjectsErrorItem(collectionState, actions)(this) }
            }

            is WorkspaceProjectCollectionState.Empty -> {
                lazyColumn.item {
                    ProjectsEmptyItem(
                        collectionState = collectionState,
                        showCreationPanelState = showCreationPanel
                    )(this)
                }
            }

            is WorkspaceProjectCollectionState.Content -> {
                // The repository has already filtered and sorted the projects by the query, filter and sort.
                val filteredProjects = collectionState.projects
                // A Content state with no projects is handled apart from Empty. A blank query
                // offers opening the creation panel, while a non-blank query offers clearing the
                // search through onSearchQueryChange("").
                if (filteredProjects.isEmpty()) {
                    lazyColumn.item {
                        WorkspaceInlineEmpty(
                            title = if (query.isBlank()) "当前筛选下没有项目" else "未找到相关项目",
                            message = if (query.isBlank()) "切换筛选条件，或新建一份材料。" else "试试更换关键词或清空搜索内容。",
                            actionText = if (query.isBlank()) "新建材料" else "清空搜索",
                            onAction = if (query.isBlank()) {
                                { showCreationPanel.value = true }
                            } else {
                                { actions.onSearchQueryChange("") }
                            }
                        )
                    }
                } else {
                    // Keying rows by id lets Compose keep each row's state when the order changes,
                    // and ids must be unique or the lazy list throws. A long press stores the
                    // project in menuProject instead of calling actions.
                    lazyColumn.items(filteredProjects, key = { it.id }) { project ->
                        ProjectListRow(
                            project = project,
                            onClick = { actions.onOpenProject(project.id) },
                            onLongClick = { menuProject.value = project }
                        )
                        // A divider follows every row, including the last.
                        Divider(color = divider)
                    }
                }
            }
        }
    }
}
