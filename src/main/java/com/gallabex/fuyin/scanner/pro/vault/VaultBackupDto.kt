/*
 * Backup payload: schema version, export time in epoch milliseconds, mode, members and documents.
 */
package com.gallabex.fuyin.scanner.pro.vault

data class VaultBackupDto(
    val schemaVersion: Int,
    val exportedAtEpochMillis: Long,
    val mode: VaultBackupMode,
    val members: List<VaultMemberBackupDto>,
    val documents: List<VaultDocumentBackupDto>,
)
