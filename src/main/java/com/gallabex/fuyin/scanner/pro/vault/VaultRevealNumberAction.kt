/*
 * Click handler that flips whether one result's document number is shown, identified by document
 * id.
 */
package com.gallabex.fuyin.scanner.pro.vault

internal class VaultRevealNumberAction(
    private val actions: FamilyVaultActions,
    private val result: VaultSearchResult,
) : () -> Unit {
    override fun invoke() = actions.onToggleNumberVisibility(result.document.id)
}
