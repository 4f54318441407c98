/*
 * Converts between vault snapshots and backup DTOs in both directions. Export copies members in
 * the snapshot's ordered sequence and writes documents in a fixed sort order. Document numbers and
 * notes are revealed only in FULL mode. Restore runs VaultBackupValidator first, then checks
 * timestamps, then rebuilds each member and document field by field. Both directions report bad
 * input by throwing IllegalArgumentException from require instead of returning a result.
 */
package com.gallabex.fuyin.scanner.pro.vault

object VaultBackupMapper {
    fun export(
        snapshot: VaultSnapshot,
        exportedAtEpochMillis: Long,
        mode: VaultBackupMode,
    ): VaultBackupDto {
        // Export time may equal the snapshot's last update but must not come before it; for
        // example, a snapshot updated at 1000 and exported at 999 throws.
        require(exportedAtEpochMillis >= snapshot.updatedAtEpochMillis) {
            "备份时间不能早于证件库更新时间"
        }
        // Only FULL mode carries document numbers and sensitive notes. REDACTED mode writes null
        // for both, and restore cannot get them back.
        val includeSensitiveFields = mode == VaultBackupMode.FULL
        return VaultBackupDto(
            schemaVersion = snapshot.schemaVersion,
            exportedAtEpochMillis = exportedAtEpochMillis,
            mode = mode,
            members = snapshot.orderedMembers.map {
                VaultMemberBackupDto(
                    id = it.id,
                    displayName = it.displayName,
                    relationship = it.relationship,
                    sortOrder = it.sortOrder,
                    createdAtEpochMillis = it.createdAtEpochMillis,
                    updatedAtEpochMillis = it.updatedAtEpochMillis,
                )
            },
            documents = snapshot.documents
                .sortedWith(compareBy<VaultDocument> { it.memberId }.thenBy { it.type.ordinal }.thenBy { it.label })
                .map {
                    // Documents arrive here sorted by member id, then type ordinal, then label, so
                    // reordering the type enum changes the export order.
                    VaultDocumentBackupDto(
                        id = it.id,
                        memberId = it.memberId,
                        type = it.type,
                        customTypeName = it.customTypeName,
                        label = it.label,
                        documentNumber = if (includeSensitiveFields) it.documentNumber.reveal() else null,
                        expiryEpochDay = it.expiryEpochDay,
                        issuedEpochDay = it.issuedEpochDay,
                        issuer = it.issuer,
                        sensitiveNote = if (includeSensitiveFields) it.sensitiveNote.reveal() else null,
                        assetIds = it.assetIds,
                        tags = it.tags,
                        createdAtEpochMillis = it.createdAtEpochMillis,
                        updatedAtEpochMillis = it.updatedAtEpochMillis,
                    )
                },
        )
    }

    fun restore(backup: VaultBackupDto, importedAtEpochMillis: Long): VaultSnapshot {
        val validation = VaultBackupValidator.validate(backup)
        // Only ERROR issues block restore and appear in the message, each joined as path then
        // message; warnings pass without notice.
        require(validation.isValid) {
            validation.issues
                .filter { it.severity == VaultBackupIssueSeverity.ERROR }
                .joinToString(prefix = "备份校验失败：", separator = "；") { "${it.path} ${it.message}" }
        }
        // Takes the newest update among all members and documents, or 0 when both lists are empty.
        // For example, a member at 100 and a document at 250 require an import time of 250 or
        // later.
        val latestPersistedChange = (backup.members.map { it.updatedAtEpochMillis } + backup.documents.map { it.updatedAtEpochMillis })
            .maxOrNull() ?: 0L
        require(importedAtEpochMillis >= latestPersistedChange) { "导入时间不能早于备份内容更新时间" }

        // The snapshot's update time becomes the import time, not the export time, and both lists
        // keep the backup's order without re-sorting.
        return VaultSnapshot(
            schemaVersion = backup.schemaVersion,
            updatedAtEpochMillis = importedAtEpochMillis,
            members = backup.members.map {
                VaultMember(
                    id = it.id,
                    displayName = it.displayName,
                    relationship = it.relationship,
                    sortOrder = it.sortOrder,
                    createdAtEpochMillis = it.createdAtEpochMillis,
                    updatedAtEpochMillis = it.updatedAtEpochMillis,
                )
            },
            documents = backup.documents.map {
                // A null number or note, as a REDACTED backup holds, becomes a secret built from
                // an empty string.
                VaultDocument(
                    id = it.id,
                    memberId = it.memberId,
                    type = it.type,
                    customTypeName = it.customTypeName,
                    label = it.label,
                    documentNumber = VaultSecret.of(it.documentNumber ?: ""),
                    expiryEpochDay = it.expiryEpochDay,
                    issuedEpochDay = it.issuedEpochDay,
                    issuer = it.issuer,
                    sensitiveNote = VaultSecret.of(it.sensitiveNote ?: ""),
                    assetIds = it.assetIds,
                    tags = it.tags,
                    createdAtEpochMillis = it.createdAtEpochMillis,
                    updatedAtEpochMillis = it.updatedAtEpochMillis,
                )
            },
        )
    }
}
