/*
 * Result of RedactionBoundsValidator.normalize: a rectangle, or null, plus every issue found.
 */
package com.gallabex.fuyin.scanner.pro.privacy

internal data class RedactionBoundsValidation(
    val normalized: NormalizedRedactionRect?,
    val issues: Set<RedactionBoundsIssue>,
) {
    val isValid: Boolean
        get() = normalized != null
}
