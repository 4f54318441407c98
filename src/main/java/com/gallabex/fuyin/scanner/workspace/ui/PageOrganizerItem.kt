/*
 * Carries one page's display state for the organizer.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import android.graphics.Bitmap

data class PageOrganizerItem(
    val id: String,
    val pageNumber: Int,
    val thumbnail: Bitmap?,
    val quality: OrganizerPageQuality,
    val qualityMessage: String,
    val selected: Boolean = false,
    val rotationDegrees: Int = 0,
    val label: String = ""
) {
    /**
     * A blank or whitespace-only label falls back to the page number, e.g. page 3 yields 第 3 页.
     */
    val displayLabel: String
        get() = if (label.isBlank()) "第 $pageNumber 页" else label
}
