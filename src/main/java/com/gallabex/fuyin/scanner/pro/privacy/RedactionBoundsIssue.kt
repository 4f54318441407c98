/*
 * Problems RedactionBoundsValidator can report; clipping alone still yields a rectangle.
 */
package com.gallabex.fuyin.scanner.pro.privacy

internal enum class RedactionBoundsIssue {
    NON_FINITE_COORDINATE,
    CLIPPED_TO_IMAGE,
    TOO_NARROW,
    TOO_SHORT,
}
