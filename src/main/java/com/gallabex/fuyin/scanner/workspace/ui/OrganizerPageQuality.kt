/*
 * Enumerates quality states for a page, including one for still processing.
 */
package com.gallabex.fuyin.scanner.workspace.ui

enum class OrganizerPageQuality {
    GOOD,
    NEEDS_REVIEW,
    POOR,
    PROCESSING,
}
