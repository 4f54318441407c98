/*
 * Checks a decoded vault backup against structural and consistency rules, collecting every problem
 * instead of stopping at the first. validate checks the header fields, then each member while
 * gathering member ids, then each document, which must refer to one of those ids, and finally
 * compares the export time with the newest item update. Each failure becomes an issue with a code,
 * a field path such as documents[3].label and a message, and all issues are returned together.
 */
package com.gallabex.fuyin.scanner.pro.vault

object VaultBackupValidator {
    private const val MAX_MEMBERS = 100
    private const val MAX_DOCUMENTS = 5_000

    fun validate(backup: VaultBackupDto): VaultBackupValidation {
        val issues = mutableListOf<VaultBackupIssue>()
        // Appends only and never throws, so every later check still runs after a failure.
        fun error(code: String, field: String, message: String) {
            issues += VaultBackupIssue(code, field, message)
        }
        if (backup.schemaVersion != 1) {
            error("unsupported_schema", "schemaVersion", "不支持的备份版本 ${backup.schemaVersion}")
        }
        if (backup.exportedAtEpochMillis < 0) {
            error("invalid_time", "exportedAtEpochMillis", "备份时间无效")
        }
        if (backup.members.size > MAX_MEMBERS) error("too_many_members", "members", "家庭成员超过 $MAX_MEMBERS 个")
        if (backup.documents.size > MAX_DOCUMENTS) error("too_many_documents", "documents", "证件超过 $MAX_DOCUMENTS 个")

        // An id is added here even when it fails SAFE_BACKUP_ID, so documents pointing at it do
        // not also get missing_member; with ids a, b, a only index 2 is flagged duplicate.
        val memberIds = mutableSetOf<String>()
        backup.members.forEachIndexed { index, member ->
            val field = "members[$index]"
            if (!SAFE_BACKUP_ID.matches(member.id)) error("invalid_id", "$field.id", "成员 ID 无效")
            if (!memberIds.add(member.id)) error("duplicate_id", "$field.id", "成员 ID 重复")
            if (member.displayName.isBlank() || member.displayName.length > 40) {
                error("invalid_name", "$field.displayName", "成员名称不能为空且不能超过 40 个字符")
            }
            if (member.sortOrder < 0) error("invalid_order", "$field.sortOrder", "成员顺序无效")
            // Updated may equal created but not precede it, so created 100 with updated 99 fails;
            // the path names the whole member.
            if (member.createdAtEpochMillis < 0 || member.updatedAtEpochMillis < member.createdAtEpochMillis) {
                error("invalid_time", field, "成员时间无效")
            }
        }

        val documentIds = mutableSetOf<String>()
        backup.documents.forEachIndexed { index, document ->
            val field = "documents[$index]"
            if (!SAFE_BACKUP_ID.matches(document.id)) error("invalid_id", "$field.id", "证件 ID 无效")
            if (!documentIds.add(document.id)) error("duplicate_id", "$field.id", "证件 ID 重复")
            // Depends on the member loop having finished first, since memberIds is complete only
            // then.
            if (document.memberId !in memberIds) error("missing_member", "$field.memberId", "证件关联的家庭成员不存在")
            if (document.label.isBlank() || document.label.length > 60) {
                error("invalid_label", "$field.label", "证件名称不能为空且不能超过 60 个字符")
            }
            // A blank name passes for any type except OTHER, but more than 60 characters fails for
            // every type.
            if (document.customTypeName.length > 60 || (document.type == VaultDocumentType.OTHER && document.customTypeName.isBlank())) {
                error("invalid_custom_type", "$field.customTypeName", "自定义证件类型无效")
            }
            if (document.issuer.length > 120) error("invalid_issuer", "$field.issuer", "签发机构不能超过 120 个字符")
            document.expiryEpochDay?.let {
                // Only whether the call fails matters; any exception counts and its message is
                // dropped.
                if (runCatching { requireSupportedEpochDay(it, "到期日期") }.isFailure) {
                    error("invalid_expiry", "$field.expiryEpochDay", "到期日期超出支持范围")
                }
            }
            document.issuedEpochDay?.let {
                if (runCatching { requireSupportedEpochDay(it, "签发日期") }.isFailure) {
                    error("invalid_issue_date", "$field.issuedEpochDay", "签发日期超出支持范围")
                }
            }
            // Order is still compared when either date was already flagged as out of range.
            if (document.expiryEpochDay != null && document.issuedEpochDay != null && document.expiryEpochDay < document.issuedEpochDay) {
                error("date_order", field, "到期日期不能早于签发日期")
            }
            // For example, assetIds [x, x] fails the distinct-size comparison.
            if (document.assetIds.size > 8 || document.assetIds.distinct().size != document.assetIds.size || document.assetIds.any { !SAFE_BACKUP_ID.matches(it) }) {
                error("invalid_assets", "$field.assetIds", "证件文件引用无效")
            }
            if (document.tags.size > 12 || document.tags.any { it.isBlank() || it.length > 24 }) {
                error("invalid_tags", "$field.tags", "证件标签无效")
            }
            if (document.createdAtEpochMillis < 0 || document.updatedAtEpochMillis < document.createdAtEpochMillis) {
                error("invalid_time", field, "证件时间无效")
            }
            // A null number yields a null length, which passes.
            if (document.documentNumber?.length.let { it != null && it > 2_000 }) {
                error("secret_too_long", "$field.documentNumber", "证件号码内容过长")
            }
            if (document.sensitiveNote?.length.let { it != null && it > 2_000 }) {
                error("secret_too_long", "$field.sensitiveNote", "私密备注内容过长")
            }
            // Presence alone fails here, so even an empty string counts as a sensitive field.
            if (backup.mode == VaultBackupMode.REDACTED && (document.documentNumber != null || document.sensitiveNote != null)) {
                error("redaction_mismatch", field, "脱敏备份不能包含敏感字段")
            }
        }
        // With no members or documents the floor is 0, so any non-negative export time passes.
        val latestItemUpdate = (backup.members.map { it.updatedAtEpochMillis } + backup.documents.map { it.updatedAtEpochMillis }).maxOrNull() ?: 0L
        if (backup.exportedAtEpochMillis < latestItemUpdate) {
            error("invalid_time", "exportedAtEpochMillis", "备份时间不能早于内容更新时间")
        }
        return VaultBackupValidation(issues)
    }
}
