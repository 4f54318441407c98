/*
 * Filters workspace projects by status and a case-insensitive text query, then sorts the matches
 * by update time, creation time or title. Filtering runs first, so sorting only touches the
 * projects that passed.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import java.text.Collator
import java.util.Locale

internal fun filterAndSortWorkspaceProjects(
    projects: List<WorkspaceProjectItem>,
    query: String,
    filter: WorkspaceProjectFilter,
    sort: WorkspaceProjectSort,
): List<WorkspaceProjectItem> {
    // Trimming makes a whitespace-only query empty, so it matches everything; the query and fields
    // are lowercased with the same locale.
    val normalizedQuery = query.trim().lowercase(Locale.CHINA)
    val filtered = projects
        .filter { project ->
            val statusMatched = when (filter) {
                WorkspaceProjectFilter.ALL -> true
                WorkspaceProjectFilter.DRAFT -> project.status == WorkspaceProjectStatus.DRAFT
                WorkspaceProjectFilter.COMPLETED -> project.status == WorkspaceProjectStatus.COMPLETED
            }
            // A project matches when the query is a substring of any of the four texts; null
            // progress texts count as empty.
            val queryMatched = normalizedQuery.isEmpty() ||
                listOf(
                    project.title,
                    project.description,
                    project.progressHeadline.orEmpty(),
                    project.progressDetail.orEmpty(),
                ).any { value -> value.lowercase(Locale.CHINA).contains(normalizedQuery) }
            statusMatched && queryMatched
        }
    return when (sort) {
        WorkspaceProjectSort.UPDATED_DESCENDING ->
            filtered.sortedWith(compareByDescending<WorkspaceProjectItem> { it.updatedAt })
        WorkspaceProjectSort.CREATED_DESCENDING ->
            filtered.sortedWith(compareByDescending<WorkspaceProjectItem> { it.createdAt })
        WorkspaceProjectSort.NAME_ASCENDING -> {
            // Collator compares titles by Chinese-locale rules instead of raw character codes.
            val collator = Collator.getInstance(Locale.CHINA)
            filtered.sortedWith { left, right ->
                collator.compare(left.title, right.title)
            }
        }
    }
}
