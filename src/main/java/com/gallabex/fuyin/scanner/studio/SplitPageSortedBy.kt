/*
 * Compares ProjectPage elements by sortIndex, lowest first; non-ProjectPage elements throw on the
 * cast.
 */
package com.gallabex.fuyin.scanner.studio

import com.gallabex.fuyin.scanner.workspace.model.ProjectPage

private class SplitPageSortedBy<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((a as ProjectPage).sortIndex, (b as ProjectPage).sortIndex)
}
