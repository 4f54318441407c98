/*
 * Filters a collection of projects against a ProjectFilter and returns them sorted by the filter's
 * sort option. The search query is split into lowercase tokens once, and then each project passes
 * through a chain of criteria where an empty set or a null value means no constraint. Projects
 * that pass every criterion are sorted by a comparator chosen from the sort value.
 */
package com.gallabex.fuyin.scanner.workspace.data

import com.gallabex.fuyin.scanner.workspace.model.MaterialProject
import com.gallabex.fuyin.scanner.workspace.model.ProjectFilter
import com.gallabex.fuyin.scanner.workspace.model.ProjectSort

object ProjectQuery {
    fun apply(
        projects: Collection<MaterialProject>,
        filter: ProjectFilter = ProjectFilter(),
    ): List<MaterialProject> {
        // Trimming, lowercasing and splitting on runs of whitespace turns "  Tax  Form " into
        // ["tax", "form"]; a blank query leaves only empty pieces, which are dropped, so the
        // search filter is skipped.
        val tokens = filter.searchQuery
            .trim()
            .lowercase()
            .split(Regex("\\s+"))
            .filter { it.isNotBlank() }

        // Because the sequence is lazy, each project meets the cheap field checks before its
        // search text is built, so that text is built only for projects that pass them.
        return projects
            .asSequence()
            .filter { project -> filter.kinds.isEmpty() || project.kind in filter.kinds }
            .filter { project -> filter.statuses.isEmpty() || project.status in filter.statuses }
            .filter { project -> filter.createdAfter == null || project.createdAt >= filter.createdAfter }
            .filter { project -> filter.createdBefore == null || project.createdAt <= filter.createdBefore }
            .filter { project -> filter.hasExports == null || project.exports.isNotEmpty() == filter.hasExports }
            .filter { project ->
                filter.hasQualityWarnings == null ||
                    project.pages.any { it.qualityWarnings.isNotEmpty() } == filter.hasQualityWarnings
            }
            // Every search token must occur somewhere in the project's searchable text.
            .filter { project ->
                tokens.isEmpty() || project.searchText().let { text ->
                    tokens.all { token -> text.contains(token) }
                }
            }
            .sortedWith(filter.sort.comparator())
            .toList()
    }

    // Lowercased, space-separated text of all searchable project fields, pages and exports.
    private fun MaterialProject.searchText(): String = buildString {
        // The spaces between fields stop a token from matching across two fields, since tokens
        // never contain whitespace: a title "ab" and kind "cd" cannot match "bc".
        append(title)
        append(' ')
        append(kind.displayName)
        append(' ')
        append(status.displayName)
        append(' ')
        append(recipient)
        append(' ')
        append(purpose)
        append(' ')
        append(watermarkText)

        pages.forEach { page ->
            append(' ')
            append(page.label)
            page.qualityWarnings.forEach { warning -> append(' '); append(warning) }
        }

        exports.forEach { export ->
            append(' ')
            append(export.fileName)
        }
    }.lowercase()

    /**
     * sortedWith is stable, so projects that tie on every key keep their input order.
     */
    private fun ProjectSort.comparator(): Comparator<MaterialProject> = when (this) {
        ProjectSort.UPDATED_DESC -> compareByDescending<MaterialProject> { it.updatedAt }
            .thenByDescending { it.createdAt }
            .thenBy { it.title.lowercase() }
        ProjectSort.UPDATED_ASC -> compareBy<MaterialProject> { it.updatedAt }
            .thenBy { it.createdAt }
            .thenBy { it.title.lowercase() }
        ProjectSort.CREATED_DESC -> compareByDescending<MaterialProject> { it.createdAt }
            .thenByDescending { it.updatedAt }
        ProjectSort.CREATED_ASC -> compareBy<MaterialProject> { it.createdAt }
            .thenBy { it.updatedAt }
        // Titles are compared in lowercase, making title order case-insensitive.
        ProjectSort.TITLE_ASC -> compareBy<MaterialProject> { it.title.lowercase() }
            .thenByDescending { it.updatedAt }
        ProjectSort.TITLE_DESC -> compareByDescending<MaterialProject> { it.title.lowercase() }
            .thenByDescending { it.updatedAt }
        ProjectSort.PAGE_COUNT_DESC -> compareByDescending<MaterialProject> { it.pages.size }
            .thenByDescending { it.updatedAt }
    }
}
