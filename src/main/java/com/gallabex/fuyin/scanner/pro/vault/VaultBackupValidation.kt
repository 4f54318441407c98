/*
 * Wraps validation issues; the backup is valid when no issue has ERROR severity, and warnings
 * alone still pass.
 */
package com.gallabex.fuyin.scanner.pro.vault

data class VaultBackupValidation(
    val issues: List<VaultBackupIssue>,
) {
    val isValid: Boolean
        get() = issues.none { it.severity == VaultBackupIssueSeverity.ERROR }
}
