/*
 * Holds a pattern that accepts one to 96 ASCII letters, digits, underscores or hyphens.
 */
package com.gallabex.fuyin.scanner.pro.vault

internal val SAFE_BACKUP_ID = Regex("[A-Za-z0-9_-]{1,96}")
