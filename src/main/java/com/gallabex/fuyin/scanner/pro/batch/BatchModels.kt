/*
 * Holds batch length limits and the ID check BatchJob's init uses: 1 to 96 ASCII letters, digits,
 * underscores or hyphens.
 */
package com.gallabex.fuyin.scanner.pro.batch

private const val MAX_REFERENCE_LENGTH = 4_096
private const val MAX_BATCH_TITLE_LENGTH = 80
private const val MAX_BATCH_LABEL_LENGTH = 80
private const val MAX_BATCH_MESSAGE_LENGTH = 240

private val SAFE_BATCH_ID = Regex("[A-Za-z0-9_-]{1,96}")

fun requireSafeBatchId(value: String, label: String) {
    require(SAFE_BATCH_ID.matches(value)) { "$label ID 只能包含字母、数字、下划线或连字符，且长度为 1 到 96" }
}
