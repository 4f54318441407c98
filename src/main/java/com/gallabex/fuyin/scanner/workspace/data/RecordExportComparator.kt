/*
 * Orders export records by descending createdAt, so later timestamps sort ahead of earlier ones.
 */
package com.gallabex.fuyin.scanner.workspace.data

import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

private class RecordExportComparator : Comparator<ExportRecord> {
    override fun compare(o1: ExportRecord, o2: ExportRecord): Int = compareValues(o2.createdAt, o1.createdAt)
}
