/*
 * There are two issue levels, and only ERROR makes a backup validation invalid.
 */
package com.gallabex.fuyin.scanner.pro.vault

enum class VaultBackupIssueSeverity {
    WARNING,
    ERROR,
}
