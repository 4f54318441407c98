/*
 * requireSafeId throws IllegalArgumentException unless the ID has 1 to 96 ASCII letters, digits,
 * underscores or hyphens.
 */
package com.gallabex.fuyin.scanner.workspace.model

private val SAFE_ID_PATTERN = Regex("[A-Za-z0-9_-]{1,96}")

private const val MAX_SHORT_TEXT_LENGTH = 120

private const val MAX_TITLE_LENGTH = 80

private const val MAX_WATERMARK_LENGTH = 100

fun requireSafeId(id: String, label: String) {
    require(SAFE_ID_PATTERN.matches(id)) { "$label ID 只能包含字母、数字、下划线和连字符" }
}
