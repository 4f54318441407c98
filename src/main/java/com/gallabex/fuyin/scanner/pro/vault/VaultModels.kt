/*
 * Defines the schema version, the field limits and the require-based checks for vault IDs and
 * epoch days.
 */
package com.gallabex.fuyin.scanner.pro.vault

/** 当前应用支持的保险箱数据架构版本。 */
const val CURRENT_VAULT_SCHEMA_VERSION = 1

/** 安全 ID 允许的字符与长度。 */
private val SAFE_VAULT_ID = Regex("[A-Za-z0-9_-]{1,96}")

private const val MAX_MEMBER_NAME = 40
private const val MAX_DOCUMENT_LABEL = 60
private const val MAX_SECRET_TEXT = 2000
private const val MAX_SHORT_TEXT = 120
private const val MAX_TAG_COUNT = 12
private const val MIN_SUPPORTED_EPOCH_DAY = -719528L
private const val MAX_SUPPORTED_EPOCH_DAY = 2932896L

fun requireSafeVaultId(value: String, label: String) {
    // matches needs the whole string to fit, so an empty ID or one with a space fails.
    require(SAFE_VAULT_ID.matches(value)) { "$label ID 只能包含字母、数字、下划线或连字符，且长度为 1 到 96" }
}

fun requireSupportedEpochDay(value: Long, label: String) {
    // The half-open range ending at MAX + 1 accepts both bounds, so the maximum itself passes and
    // MAX + 1 fails.
    require(value in MIN_SUPPORTED_EPOCH_DAY..<MAX_SUPPORTED_EPOCH_DAY + 1) { "$label 超出支持范围" }
}
