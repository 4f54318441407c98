/*
 * Draws the search result at a list index and shows its number only when its document id is in the
 * revealed set.
 */
package com.gallabex.fuyin.scanner.pro.vault

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class VaultResultItem(
    private val items: List<Any?>,
    private val state: FamilyVaultUiState,
    private val actions: FamilyVaultActions,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // The cast throws unless the item at this index is a VaultSearchResult.
        val result = items[index] as VaultSearchResult
        VaultDocumentRow(
            result = result,
            numberVisible = state.revealedDocumentIds.contains(result.document.id),
            onToggleNumberVisibility = VaultRevealNumberAction(actions, result),
            onOpenDocument = VaultOpenDocumentAction(actions, result),
        )
    }
}
