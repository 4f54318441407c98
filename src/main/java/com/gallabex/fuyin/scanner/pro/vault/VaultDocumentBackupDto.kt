/*
 * Holds one vault document's fields as plain values: dates as epoch-day counts, creation and
 * update times as epoch milliseconds, and nullable fields left empty when absent.
 */
package com.gallabex.fuyin.scanner.pro.vault

data class VaultDocumentBackupDto(
    val id: String,
    val memberId: String,
    val type: VaultDocumentType,
    val customTypeName: String,
    val label: String,
    val documentNumber: String?,
    val expiryEpochDay: Long?,
    val issuedEpochDay: Long?,
    val issuer: String,
    val sensitiveNote: String?,
    val assetIds: List<String>,
    val tags: Set<String>,
    val createdAtEpochMillis: Long,
    val updatedAtEpochMillis: Long
)
