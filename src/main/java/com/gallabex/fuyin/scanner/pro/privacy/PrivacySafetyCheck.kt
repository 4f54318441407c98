/*
 * Holds one privacy check: its identifier, status, title and detail text.
 */
package com.gallabex.fuyin.scanner.pro.privacy

internal data class PrivacySafetyCheck(
    val id: PrivacySafetyCheckId,
    val title: String,
    val detail: String,
    val status: PrivacySafetyStatus,
)
