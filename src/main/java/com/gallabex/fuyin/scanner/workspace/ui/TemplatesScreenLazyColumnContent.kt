/*
 * Builds the contents of a lazy list for a template screen, and is itself a function taking
 * LazyListScope, so it can be passed wherever list content is expected. It always emits a header
 * item first, then either one empty-state item or one row per visible template, each followed by a
 * divider.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Divider
import com.gallabex.fuyin.scanner.ui.theme.divider

internal class TemplatesScreenLazyColumnContent(
    private val visibleTemplates: List<WorkspaceTemplateItem>,
    private val selectedKind: WorkspaceTemplateKind,
    private val actions: TemplateActions
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            TemplatesScreenHeaderItem(selectedKind, actions)
        }
        // With no visible templates, the empty-state item replaces every row, so the list shows
        // only the header plus that item.
        if (visibleTemplates.isEmpty()) {
            lazyColumn.item {
                TemplatesScreenEmptyItem(selectedKind, actions)
            }
        } else {
            val list = visibleTemplates
            val actions = actions
            lazyColumn.items(
                count = list.size,
                key = { index -> TemplateIdKey(list[index]) },
                contentType = { null }
            ) { index ->
                val item = list[index]
                // Tapping a row selects the template and the manage action opens it for editing,
                // both passing the item's id.
                TemplateListRow(
                    item = item,
                    onClick = { actions.onSelectTemplate(item.id) },
                    onManage = { actions.onEditTemplate(item.id) }
                )
                Divider(color = divider)
            }
        }
    }
}
