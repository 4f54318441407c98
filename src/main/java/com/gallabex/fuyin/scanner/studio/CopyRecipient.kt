/*
 * Builds watermark lines from the trimmed recipient and purpose, adding a date line only when
 * validUntil isn't blank.
 */
package com.gallabex.fuyin.scanner.studio

data class CopyRecipient(val recipient: String, val purpose: String, val validUntil: String) {
    val watermark: String get() = listOf(
        "仅供${recipient.trim()}",
        "${purpose.trim()}使用 · 他用无效",
        if (validUntil.isBlank()) "" else "用途日期：${validUntil.trim()}"
    ).filter { it.isNotEmpty() }.joinToString("\n")
}
