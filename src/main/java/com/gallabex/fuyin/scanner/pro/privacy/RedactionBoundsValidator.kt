/*
 * Turns two corner points in unit coordinates into an ordered rectangle clamped to 0..1, and
 * collects issues on the way. Non-finite input returns at once. Clamping is only reported, while a
 * width or height under the minimum withholds the rectangle.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import kotlin.math.max
import kotlin.math.min

internal object RedactionBoundsValidator {
    const val DEFAULT_MINIMUM_EXTENT: Float = 0.012f

    @JvmStatic
    fun normalize(
        input: RedactionBoundsInput,
        minimumWidth: Float = DEFAULT_MINIMUM_EXTENT,
        minimumHeight: Float = DEFAULT_MINIMUM_EXTENT,
    ): RedactionBoundsValidation {
        // Bad minimums throw IllegalArgumentException instead of producing an issue.
        require(minimumWidth.isFinite() && minimumWidth > 0f && minimumWidth <= 1f)
        require(minimumHeight.isFinite() && minimumHeight > 0f && minimumHeight <= 1f)
        // Any NaN or infinite coordinate ends validation with only this issue.
        if (listOf(input.firstX, input.firstY, input.secondX, input.secondY).any { !it.isFinite() }) {
            return RedactionBoundsValidation(
                normalized = null,
                issues = setOf(RedactionBoundsIssue.NON_FINITE_COORDINATE),
            )
        }

        val rawLeft = min(input.firstX, input.secondX)
        val rawTop = min(input.firstY, input.secondY)
        val rawRight = max(input.firstX, input.secondX)
        val rawBottom = max(input.firstY, input.secondY)
        val left = rawLeft.coerceIn(0f, 1f)
        val top = rawTop.coerceIn(0f, 1f)
        val right = rawRight.coerceIn(0f, 1f)
        val bottom = rawBottom.coerceIn(0f, 1f)
        val issues = mutableSetOf<RedactionBoundsIssue>()
        if (left != rawLeft || top != rawTop || right != rawRight || bottom != rawBottom) {
            issues += RedactionBoundsIssue.CLIPPED_TO_IMAGE
        }
        // Extent is measured after clamping. Corners (-0.5, 0.2) and (0.005, 0.9) clamp to left 0
        // and right 0.005, so the width is 0.005 < 0.012 and TOO_NARROW is added beside
        // CLIPPED_TO_IMAGE.
        if (right - left < minimumWidth) issues += RedactionBoundsIssue.TOO_NARROW
        if (bottom - top < minimumHeight) issues += RedactionBoundsIssue.TOO_SHORT
        // Only a size issue rejects the rectangle; clipping alone keeps it.
        val normalized = if (
            RedactionBoundsIssue.NON_FINITE_COORDINATE in issues ||
            RedactionBoundsIssue.TOO_NARROW in issues ||
            RedactionBoundsIssue.TOO_SHORT in issues
        ) null else NormalizedRedactionRect.of(left, top, right, bottom)
        return RedactionBoundsValidation(normalized, issues)
    }
}
