/*
 * Classifies scan modes, supplies default corners and builds positional page labels.
 */
package com.gallabex.fuyin.scanner.model

import androidx.compose.ui.geometry.Offset

fun ScanMode.requiresTwoSides(): Boolean {
    return when (this) {
        ScanMode.ID_CARD_DOUBLE,
        ScanMode.BANK_CARD_DOUBLE -> true
        else -> false
    }
}

fun ScanMode.supportsMultiplePages(): Boolean {
    return when (this) {
        ScanMode.MULTI_PAGE_DOCUMENT,
        ScanMode.IMAGES_TO_PDF,
        ScanMode.PASSPORT_DOCUMENT,
        ScanMode.HOUSEHOLD_BOOKLET -> true
        else -> false
    }
}

/**
 * Fractional corners inset by 0.06 on each edge, clockwise from top-left with y pointing down.
 */
fun defaultCorners(): List<Offset> {
    val inset = 0.06f
    return listOf(
        Offset(inset, inset),
        Offset(1f - inset, inset),
        Offset(1f - inset, 1f - inset),
        Offset(inset, 1f - inset)
    )
}

/**
 * Blank labels and automatic ones such as "第3页" become "第 N 页" from index, so index 2 gives "第 3
 * 页"; custom labels come back untrimmed.
 */
fun pageLabelAtPosition(label: String, index: Int): String {
    val trimmed = label.trim()
    return if (trimmed.isBlank() || trimmed.matches(Regex("""第\s*\d+\s*页"""))) {
        "第 ${index + 1} 页"
    } else {
        label
    }
}
