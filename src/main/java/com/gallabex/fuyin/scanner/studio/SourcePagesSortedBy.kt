/*
 * Orders ProjectPage elements by ascending sortIndex; any other element type fails the cast.
 */
package com.gallabex.fuyin.scanner.studio

import com.gallabex.fuyin.scanner.workspace.model.ProjectPage

private class SourcePagesSortedBy<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((a as ProjectPage).sortIndex, (b as ProjectPage).sortIndex)
}
