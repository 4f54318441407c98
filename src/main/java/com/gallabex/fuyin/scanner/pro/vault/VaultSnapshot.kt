/*
 * Holds the whole vault as one immutable value whose init block rejects invalid data. It accepts
 * only version 1. The snapshot time must not be earlier than any member or document time. Ids must
 * be unique, and each document must point at an existing member.
 */
package com.gallabex.fuyin.scanner.pro.vault

data class VaultSnapshot(
    val schemaVersion: Int = 1,
    val members: List<VaultMember> = emptyList(),
    val documents: List<VaultDocument> = emptyList(),
    val updatedAtEpochMillis: Long = 0
) {
    init {
        require(schemaVersion == 1) { "不支持的证件库数据版本" }
        require(updatedAtEpochMillis >= 0) { "证件库更新时间无效" }
        require(members.all { it.updatedAtEpochMillis <= updatedAtEpochMillis }) { "证件库更新时间不能早于成员更新时间" }
        require(documents.all { it.updatedAtEpochMillis <= updatedAtEpochMillis }) { "证件库更新时间不能早于证件更新时间" }
        require(members.map { it.id }.distinct().size == members.size) { "证件库中存在重复成员" }
        require(documents.map { it.id }.distinct().size == documents.size) { "证件库中存在重复证件" }
        val memberIds = members.map { it.id }.toSet()
        require(documents.all { document -> document.memberId in memberIds }) { "证件关联了不存在的家庭成员" }
    }

    /**
     * Sorted again on each access: by sortOrder, then displayName, with id breaking any remaining
     * ties.
     */
    val orderedMembers: List<VaultMember>
        get() = members.sortedWith(compareBy<VaultMember> { it.sortOrder }.thenBy { it.displayName }.thenBy { it.id })
}
