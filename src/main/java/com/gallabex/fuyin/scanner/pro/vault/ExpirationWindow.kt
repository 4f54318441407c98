/*
 * Expiry buckets that assess picks from, each with a Chinese label for display.
 */
package com.gallabex.fuyin.scanner.pro.vault

enum class ExpirationWindow(val displayName: String) {
    EXPIRED("已过期"),
    WITHIN_7_DAYS("7 天内到期"),
    WITHIN_30_DAYS("30 天内到期"),
    WITHIN_90_DAYS("90 天内到期"),
    LATER("90 天后到期"),
    NO_EXPIRY("长期有效"),
}
