/*
 * Carries member fields for backup with no checks, unlike VaultMember.
 */
package com.gallabex.fuyin.scanner.pro.vault

data class VaultMemberBackupDto(
    val id: String,
    val displayName: String,
    val relationship: VaultRelationship,
    val sortOrder: Int,
    val createdAtEpochMillis: Long,
    val updatedAtEpochMillis: Long
)
