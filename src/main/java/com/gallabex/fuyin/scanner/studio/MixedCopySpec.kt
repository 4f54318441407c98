/*
 * Grid layout options; the planner accepts 1–2 columns, 5–25 mm margins and 0–20 mm gaps.
 */
package com.gallabex.fuyin.scanner.studio

data class MixedCopySpec(
    val columns: Int = 2,
    val landscape: Boolean = false,
    val alignment: CopyAlignment = CopyAlignment.CENTER,
    val marginMm: Float = 12f,
    val gapMm: Float = 8f
)
