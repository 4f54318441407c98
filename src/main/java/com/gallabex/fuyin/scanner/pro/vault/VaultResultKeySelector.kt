/*
 * Uses a search result's document id as its key.
 */
package com.gallabex.fuyin.scanner.pro.vault

private object VaultResultKeySelector : (VaultSearchResult) -> String {
    override fun invoke(it: VaultSearchResult): String = it.document.id
}
