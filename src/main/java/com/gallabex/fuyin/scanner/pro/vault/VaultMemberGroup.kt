package com.gallabex.fuyin.scanner.pro.vault

/** 按成员聚合后的保险箱视图。 */
data class VaultMemberGroup(
    val member: VaultMember,
    val documents: List<VaultSearchResult>
)
