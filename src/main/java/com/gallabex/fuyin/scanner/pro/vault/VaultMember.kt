/*
 * Describes a family member and checks its ID, name, order and timestamps on construction, so
 * invalid values throw IllegalArgumentException.
 */
package com.gallabex.fuyin.scanner.pro.vault

/**
 * 家庭成员档案。
 */
data class VaultMember(
    val id: String,
    val displayName: String,
    val relationship: VaultRelationship,
    val sortOrder: Int = 0,
    val createdAtEpochMillis: Long,
    val updatedAtEpochMillis: Long
) {
    init {
        requireSafeVaultId(id, "家庭成员")
        require(displayName.isNotBlank() && displayName.length <= 40) { "成员名称不能为空且不能超过 40 个字符" }
        require(sortOrder >= 0) { "成员顺序不能小于 0" }
        // The update time may equal the creation time but never come before it.
        require(createdAtEpochMillis >= 0L && updatedAtEpochMillis >= createdAtEpochMillis) { "成员时间无效" }
    }
}
