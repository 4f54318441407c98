/*
 * Orders pages by ascending sortIndex. Equal indices compare as 0, which leaves their order to the
 * sort.
 */
package com.gallabex.fuyin.scanner.workspace.data

import com.gallabex.fuyin.scanner.workspace.model.ProjectPage

private class SplitMaterialPageComparator : Comparator<ProjectPage> {
    override fun compare(o1: ProjectPage, o2: ProjectPage): Int = compareValues(o1.sortIndex, o2.sortIndex)
}
