/*
 * Builds the top item of the project list: a header with a new-item button, a search field, a row
 * of filter chips with a sort button, then a divider. The item holds no text or selection of its
 * own. It shows the query and selected filter passed in, and sends changes out through the list
 * actions. It updates only when the caller passes new values on recomposition. The creation and
 * sort panels are reached only through the two shared boolean states.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Sort
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft

/**
 * ExperimentalComposeUiApi is needed for testTagsAsResourceId; ExperimentalMaterial3Api covers
 * Material 3 components used below, such as FilterChip.
 */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalMaterial3Api::class)
internal class ProjectsHeaderItem(
    private val query: String,
    private val actions: ProjectListActions,
    private val showCreationPanelState: MutableState<Boolean>,
    private val selectedFilter: WorkspaceProjectFilter,
    private val showSortPanelState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // remember has no keys, so the action keeps the MutableState passed on first composition
        // even if a different one is passed later.
        WorkspaceHeader(
            title = "项目",
            subtitle = "统一管理草稿、已完成材料和导出记录",
            actionText = "新建",
            onAction = remember { OpenCreationPanelAction(showCreationPanelState) }
        )
        Spacer(Modifier.height(22.dp))
        // The field is controlled: typing only calls onSearchQueryChange, and the shown text
        // changes once the caller passes the updated query back in.
        OutlinedTextField(
            value = query,
            onValueChange = actions.onSearchQueryChange,
            modifier = Modifier
                .fillMaxWidth()
                .semantics(mergeDescendants = false) { testTagsAsResourceId = true },
            placeholder = { Text("搜索任务或材料") },
            leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
            trailingIcon = if (query.isNotEmpty()) {
                {
                    // The clear button exists only while the query is non-empty; clicking it sends
                    // an empty string through the same callback typing uses.
                    IconButton(
                        onClick = { actions.onSearchQueryChange("") },
                        modifier = Modifier
                            .semantics { contentDescription = "清空项目搜索" }
                    ) {
                        Icon(Icons.Rounded.Close, contentDescription = null)
                    }
                }
            } else {
                null
            },
            singleLine = true,
            shape = RoundedCornerShape(16.dp)
        )
        Spacer(Modifier.height(14.dp))

        // 筛选项横向滚动并占满剩余宽度，排序入口固定在右侧。
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Row(
                modifier = Modifier.weight(1f)
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // One chip per enum constant in declaration order, so a new WorkspaceProjectFilter
                // constant adds a chip. With three constants and the second selected, only the
                // second chip is selected and shows the check icon.
                WorkspaceProjectFilter.values().forEach { filter ->
                    val selected = filter == selectedFilter
                    // heightIn(min = 48.dp) here and on the sort button keeps each touch target at
                    // least 48 dp tall.
                    FilterChip(
                        selected = selected,
                        onClick = remember(actions, filter) { FilterSelectAction(actions, filter) },
                        label = { FilterLabelText(filter) },
                        modifier = Modifier
                            .heightIn(min = 48.dp),
                        leadingIcon = if (filter == selectedFilter) {
                            { SelectedCheckIcon() }
                        } else null,
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = jadeSoft,
                            selectedLabelColor = jade,
                            selectedLeadingIconColor = jade
                        )
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            // The sort-panel state is handed to ShowSortPanelAction, remembered without keys, so
            // the first state object passed is the one kept.
            TextButton(
                onClick = remember { ShowSortPanelAction(showSortPanelState) },
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .semantics(mergeDescendants = false) { testTagsAsResourceId = true }
            ) {
                // This icon carries the description, unlike the search icons that pass null, so
                // accessibility services have a label for the sort button.
                Icon(Icons.Rounded.Sort, contentDescription = "排序")
            }
        }
        Spacer(Modifier.height(12.dp))
        Divider(color = divider)
    }
}
