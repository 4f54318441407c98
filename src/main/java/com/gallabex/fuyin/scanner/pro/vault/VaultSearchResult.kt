/*
 * Bundles a member, a document and that document's expiration assessment into one result.
 */
package com.gallabex.fuyin.scanner.pro.vault

data class VaultSearchResult(
    val member: VaultMember,
    val document: VaultDocument,
    val expiration: ExpirationAssessment
)
