/*
 * Returns a backup File by passing the context and snapshot unchanged to
 * createRedactedVaultBackup.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import com.gallabex.fuyin.scanner.pro.vault.VaultSnapshot
import java.io.File

suspend fun createFamilyVaultBackupFile(
    context: Context,
    current: VaultSnapshot,
): File = createRedactedVaultBackup(context, current)
