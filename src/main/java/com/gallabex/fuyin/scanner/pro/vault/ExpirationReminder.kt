/*
 * One reminder: how many days before expiry, and the epoch day it falls on.
 */
package com.gallabex.fuyin.scanner.pro.vault

data class ExpirationReminder(
    val daysBeforeExpiry: Int,
    val reminderEpochDay: Long,
)
