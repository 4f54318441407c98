/*
 * Applies the passed comparator first and breaks only its ties by ascending createdAt, oldest page
 * first.
 */
package com.gallabex.fuyin.scanner.workspace.data

import com.gallabex.fuyin.scanner.workspace.model.ProjectPage

private class UpsertCreatedAtComparator(
    private val thenBy: Comparator<ProjectPage>
) : Comparator<ProjectPage> {
    override fun compare(o1: ProjectPage, o2: ProjectPage): Int {
        thenBy.compare(o1, o2).let { if (it != 0) return it }
        return compareValues(o1.createdAt, o2.createdAt)
    }
}
