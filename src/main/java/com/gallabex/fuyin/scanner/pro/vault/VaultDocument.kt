/*
 * Holds one member's vault identity document and rejects invalid field combinations at
 * construction, including through copy(), so every instance has passed these checks.
 * typeDisplayName derives the shown type from the type and custom name.
 */
package com.gallabex.fuyin.scanner.pro.vault

data class VaultDocument(
    val id: String,
    val memberId: String,
    val type: VaultDocumentType,
    /** Required only when type is OTHER. */
    val customTypeName: String = "",
    val label: String,
    val documentNumber: VaultSecret = VaultSecret.empty(),
    val expiryEpochDay: Long? = null,
    val issuedEpochDay: Long? = null,
    val issuer: String = "",
    val sensitiveNote: VaultSecret = VaultSecret.empty(),
    val assetIds: List<String> = emptyList(),
    val tags: Set<String> = emptySet(),
    val createdAtEpochMillis: Long,
    val updatedAtEpochMillis: Long,
) {
    init {
        requireSafeVaultId(id, "证件")
        requireSafeVaultId(memberId, "成员")
        require(label.isNotBlank() && label.length <= 60) { "证件名称不能为空且不能超过 60 个字符" }
        require(customTypeName.length <= 60) { "自定义证件类型过长" }
        // Passes for any type other than OTHER; for OTHER a non-blank custom name is required,
        // which typeDisplayName relies on.
        require(type != VaultDocumentType.OTHER || customTypeName.isNotBlank()) {
            "其他证件必须填写类型名称"
        }
        require(issuer.length <= 120) { "签发机构不能超过 120 个字符" }
        expiryEpochDay?.let {
            requireSupportedEpochDay(it, "到期日期")
        }
        issuedEpochDay?.let {
            requireSupportedEpochDay(it, "签发日期")
        }
        // Checked only when both dates are present; equal days pass.
        require(expiryEpochDay == null || issuedEpochDay == null || expiryEpochDay >= issuedEpochDay) {
            "到期日期不能早于签发日期"
        }
        require(assetIds.size <= 8) { "单个证件最多关联 8 个本地文件" }
        // distinct() drops duplicates, so ["a", "a"] shrinks to size 1 and fails against size 2.
        require(assetIds.distinct().size == assetIds.size) { "证件中存在重复文件" }
        assetIds.forEach { requireSafeVaultId(it, "证件文件") }
        require(tags.size <= 12) { "证件标签不能超过 12 个" }
        require(tags.all { it.isNotBlank() && it.length <= 24 }) { "证件标签不能为空且不能超过 24 个字符" }
        // updatedAt may equal createdAt, as for a freshly created record.
        require(createdAtEpochMillis >= 0 && updatedAtEpochMillis >= createdAtEpochMillis) { "证件时间无效" }
    }

    val typeDisplayName: String
        get() = if (type == VaultDocumentType.OTHER) customTypeName else type.displayName
}
