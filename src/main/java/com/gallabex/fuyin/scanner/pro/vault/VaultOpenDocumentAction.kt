/*
 * Click handler that opens a search result's document by passing its id to the vault actions.
 */
package com.gallabex.fuyin.scanner.pro.vault

internal class VaultOpenDocumentAction(
    private val actions: FamilyVaultActions,
    private val result: VaultSearchResult,
) : () -> Unit {
    override fun invoke() = actions.onOpenDocument(result.document.id)
}
