/*
 * Draws the vault's backup card as one lazy list item and connects its two buttons to backup
 * requests.
 */
package com.gallabex.fuyin.scanner.pro.vault

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class VaultBackupItem(
    private val state: FamilyVaultUiState,
    private val actions: FamilyVaultActions,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val exportingBackup = state.isExportingBackup
        // Both callbacks call the same handler and differ only in the mode they pass, REDACTED or
        // FULL.
        BackupCard(
            isExporting = exportingBackup,
            onRedactedBackup = { actions.onRequestBackup(VaultBackupMode.REDACTED) },
            onFullBackup = { actions.onRequestBackup(VaultBackupMode.FULL) },
        )
    }
}
