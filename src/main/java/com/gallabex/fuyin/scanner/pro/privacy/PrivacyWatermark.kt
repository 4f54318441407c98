/*
 * Holds the optional recipient, purpose and validity texts for a watermark, and turns the
 * non-blank ones into labelled lines in that fixed order. Each kept field is trimmed and cut to 80
 * characters, so an all-blank watermark gives an empty list and empty display text.
 */
package com.gallabex.fuyin.scanner.pro.privacy

data class PrivacyWatermark(
    val recipient: String = "",
    val purpose: String = "",
    val validUntil: String = "",
) {
    val isEmpty: Boolean
        get() = recipient.isBlank() && purpose.isBlank() && validUntil.isBlank()

    /**
     * This and isEmpty are both false when only some fields are filled.
     */
    val hasAllRecommendedFields: Boolean
        get() = recipient.isNotBlank() && purpose.isNotBlank() && validUntil.isNotBlank()

    fun displayText(separator: String = "  ·  "): String =
        displayLines().joinToString(separator)

    fun displayLines(): List<String> {
        return buildList {
            recipient.trim().takeIf { it.isNotEmpty() }?.let { add("接收方：${it.take(MAX_FIELD_LENGTH)}") }
            purpose.trim().takeIf { it.isNotEmpty() }?.let { add("用途：${it.take(MAX_FIELD_LENGTH)}") }
            validUntil.trim().takeIf { it.isNotEmpty() }?.let { add("有效期：${it.take(MAX_FIELD_LENGTH)}") }
        }
    }

    private companion object {
        const val MAX_FIELD_LENGTH = 80
    }
}
