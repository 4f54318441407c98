/*
 * Screen state for the family vault: snapshot, today's day, loading and export flags, error,
 * search and filter choices, and revealed document ids.
 */
package com.gallabex.fuyin.scanner.pro.vault

data class FamilyVaultUiState(
    val snapshot: VaultSnapshot? = null,
    val todayEpochDay: Long,
    val isLoading: Boolean = false,
    val isExportingBackup: Boolean = false,
    val errorMessage: String? = null,
    val searchQuery: String = "",
    val selectedMemberId: String? = null,
    val selectedExpirationWindow: ExpirationWindow? = null,
    val revealedDocumentIds: Set<String> = emptySet(),
)
