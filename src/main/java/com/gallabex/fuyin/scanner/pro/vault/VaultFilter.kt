/*
 * Holds the vault's search, filter and sort choices, and throws on construction if any member ID
 * fails the safe-ID check or the query exceeds 120 characters.
 */
package com.gallabex.fuyin.scanner.pro.vault

/**
 * 保险箱筛选条件。
 */
data class VaultFilter(
    val searchQuery: String = "",
    val memberIds: Set<String> = emptySet(),
    val types: Set<VaultDocumentType> = emptySet(),
    val expirationWindows: Set<ExpirationWindow> = emptySet(),
    val includeSensitiveNumberMatches: Boolean = false,
    val sort: VaultSort = VaultSort.EXPIRY_ASC
) {
    init {
        // An empty member set passes, since each ID is checked one by one.
        memberIds.forEach { requireSafeVaultId(it, "成员筛选") }
        require(searchQuery.length <= 120) { "搜索内容不能超过 120 个字符" }
    }
}
