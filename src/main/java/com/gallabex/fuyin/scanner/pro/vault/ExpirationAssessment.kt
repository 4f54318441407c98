/*
 * Result of one expiry check; the day fields are null when nothing expires.
 */
package com.gallabex.fuyin.scanner.pro.vault

data class ExpirationAssessment(
    val expiryEpochDay: Long?,
    val daysRemaining: Long?,
    val window: ExpirationWindow,
    val reminders: List<ExpirationReminder>,
)
