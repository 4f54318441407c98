/*
 * Sets whether export keeps document numbers and notes (FULL) or leaves them out (REDACTED).
 */
package com.gallabex.fuyin.scanner.pro.vault

enum class VaultBackupMode {
    FULL,
    REDACTED,
}
