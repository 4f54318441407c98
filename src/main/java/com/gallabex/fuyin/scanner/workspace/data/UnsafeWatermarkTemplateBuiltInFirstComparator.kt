/*
 * Places built-in templates first: false sorts below true, and swapping o2 and o1 reverses that.
 */
package com.gallabex.fuyin.scanner.workspace.data

import com.gallabex.fuyin.scanner.workspace.model.WatermarkTemplate

private class UnsafeWatermarkTemplateBuiltInFirstComparator : Comparator<WatermarkTemplate> {
    override fun compare(o1: WatermarkTemplate, o2: WatermarkTemplate): Int = compareValues(o2.isBuiltIn, o1.isBuiltIn)
}
