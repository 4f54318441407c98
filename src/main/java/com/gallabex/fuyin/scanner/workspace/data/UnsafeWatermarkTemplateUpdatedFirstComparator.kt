/*
 * Asks the passed comparator first. Only when it returns 0 does updatedAt decide, with the most
 * recent first.
 */
package com.gallabex.fuyin.scanner.workspace.data

import com.gallabex.fuyin.scanner.workspace.model.WatermarkTemplate

private class UnsafeWatermarkTemplateUpdatedFirstComparator(
    private val thenByDescending: Comparator<WatermarkTemplate>
) : Comparator<WatermarkTemplate> {
    override fun compare(o1: WatermarkTemplate, o2: WatermarkTemplate): Int {
        thenByDescending.compare(o1, o2).let { if (it != 0) return it }
        return compareValues(o2.updatedAt, o1.updatedAt)
    }
}
