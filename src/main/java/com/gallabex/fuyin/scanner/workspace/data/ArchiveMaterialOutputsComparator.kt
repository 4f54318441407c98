/*
 * Sorts export records newest first by comparing o2's createdAt ahead of o1's.
 */
package com.gallabex.fuyin.scanner.workspace.data

import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

private class ArchiveMaterialOutputsComparator : Comparator<ExportRecord> {
    override fun compare(o1: ExportRecord, o2: ExportRecord): Int = compareValues(o2.createdAt, o1.createdAt)
}
