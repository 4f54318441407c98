/*
 * Holds one redaction candidate. effectiveBox returns keepTail when keepLastFour is set and a tail
 * box exists; otherwise it returns full.
 */
package com.gallabex.fuyin.scanner.studio

data class SensitiveSuggestion(
    val id: String,
    val label: String,
    val full: SensitiveBox,
    val keepTail: SensitiveBox? = null,
    val selected: Boolean = false,
    val keepLastFour: Boolean = false
) {
    val effectiveBox: SensitiveBox get() = if (keepLastFour) keepTail ?: full else full
}
