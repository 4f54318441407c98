/*
 * Orders project pages by ascending sortIndex; equal indexes compare as zero, so a stable sort
 * keeps their input order.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.workspace.model.ProjectPage

class PageSortIndexComparator : Comparator<ProjectPage> {
    override fun compare(left: ProjectPage, right: ProjectPage): Int = compareValues(left.sortIndex, right.sortIndex)
}
