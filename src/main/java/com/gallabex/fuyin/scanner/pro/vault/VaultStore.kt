/*
 * Suspending persistence: load a snapshot, replace it whole, or clear it.
 */
package com.gallabex.fuyin.scanner.pro.vault

interface VaultStore {
    suspend fun load(): VaultSnapshot

    suspend fun replace(snapshot: VaultSnapshot)

    suspend fun clear()
}
