/*
 * One validation finding: a code, a path, a message, and a severity that defaults to ERROR.
 */
package com.gallabex.fuyin.scanner.pro.vault

data class VaultBackupIssue(
    val code: String,
    val path: String,
    val message: String,
    val severity: VaultBackupIssueSeverity = VaultBackupIssueSeverity.ERROR,
)
