/*
 * Implements the vault screen's actions for deleting a document, exporting a redacted backup and
 * clearing the whole vault, working on Compose MutableState holders that the caller passes in.
 * Each action reads the current VaultSnapshot and stops with a user message when data is missing
 * or empty. Screen state changes only after the store or file work succeeds. Redacted backups go
 * to a cache export directory on the IO dispatcher, and clearing the vault deletes those cached
 * files as well.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.pro.vault.ExpirationWindow
import com.gallabex.fuyin.scanner.pro.vault.VaultBackupMode
import com.gallabex.fuyin.scanner.pro.vault.VaultEditor
import com.gallabex.fuyin.scanner.pro.vault.VaultSnapshot
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The current epoch milliseconds serve as both file name and export time, so 1700000000000 yields
 * pro_vault_backup_1700000000000.json with matching contents.
 */
private fun buildRedactedBackup(context: Context, snapshot: VaultSnapshot): File {
    val exportDir = File(context.cacheDir, "document_exports/pro_vault")
    // check throws IllegalStateException when the directory neither exists nor can be created, and
    // exportBackup reports that as its failure message.
    check(exportDir.isDirectory || exportDir.mkdirs()) { "导出目录创建失败" }

    val createdAt = System.currentTimeMillis()
    val output = File(exportDir, "pro_vault_backup_${createdAt}.json")
    VaultBackupStore.saveRedactedCopy(
        snapshot = snapshot,
        target = output,
        exportedAtEpochMillis = createdAt,
    )
    return output
}

internal fun deleteDocument(
    onMessage: (String) -> Unit,
    vaultState: MutableState<VaultSnapshot?>,
    preferences: RedactedVaultPreferences,
    selectedDocumentId: MutableState<String?>,
    outputFile: MutableState<File?>,
    memberIds: MutableState<Set<String>>,
    documentDraftId: MutableState<String?>,
    documentDraftName: MutableState<String?>,
    documentId: String,
) {
    val current = vaultState.readSnapshot() ?: return
    // An unknown id returns without persisting or clearing drafts, so a repeated delete is a
    // no-op.
    if (current.documents.none { it.id == documentId }) return
    // Keeps the update timestamp strictly increasing even if the clock went back.
    val safeNow = System.currentTimeMillis().coerceAtLeast(current.updatedAtEpochMillis + 1L)
    val updated = VaultEditor.removeDocument(current, documentId, safeNow)
    // Member ids and drafts are reset only after persist reports success; on failure the screen
    // keeps its earlier selections.
    if (!persist(preferences, onMessage, vaultState, selectedDocumentId, outputFile, updated)) return
    // Set subtraction leaves memberIds unchanged when documentId is not in it.
    memberIds.writeMemberIds(memberIds.readMemberIds() - documentId)
    documentDraftId.writeDocumentDraftId(null)
    documentDraftName.writeDocumentDraftName(null)
    onMessage("该证件元数据已从本机删除")
}

private fun exportBackup(
    onMessage: (String) -> Unit,
    vaultState: MutableState<VaultSnapshot?>,
    scope: CoroutineScope,
    exportingState: MutableState<Boolean>,
    context: Context,
    onCompleted: (File) -> Unit,
    outputFile: MutableState<File?>,
    mode: VaultBackupMode,
) {
    // FULL mode is refused before any state is read, so only redacted backups ever reach file
    // writing.
    if (mode == VaultBackupMode.FULL) {
        onMessage("当前未配置加密备份容器，为避免泄露，仅支持导出脱敏备份")
        return
    }

    val snapshot = vaultState.readSnapshot()
    if (snapshot == null) {
        onMessage("请先添加成员或证件")
        return
    }
    if (snapshot.members.isEmpty() && snapshot.documents.isEmpty()) {
        onMessage("证件库还是空的，暂无可备份内容")
        return
    }

    // The flag is raised before launching so the UI can reflect a running export; it is lowered
    // after the result is handled.
    exportingState.writeExporting(true)
    scope.launch {
        runCatching {
            withContext(Dispatchers.IO) {
                buildRedactedBackup(context, snapshot)
            }
        }.onSuccess { file ->
            val ready = file.isFile && file.length() > 0L
            check(ready)
            outputFile.writeOutputFile(file)
            onCompleted(file)
        }.onFailure { error ->
            onMessage(error.localizedMessage ?: "脱敏备份生成失败")
        }
        exportingState.writeExporting(false)
    }
}

internal fun clearLocalVault(
    preferences: RedactedVaultPreferences,
    onMessage: (String) -> Unit,
    context: Context,
    vaultState: MutableState<VaultSnapshot?>,
    filterText: MutableState<String>,
    selectedDocumentId: MutableState<String?>,
    expirationWindowState: MutableState<ExpirationWindow?>,
    memberIds: MutableState<Set<String>>,
    outputFile: MutableState<File?>,
    confirmingState: MutableState<Boolean>,
) {
    // If clearing preferences fails, neither cache files nor screen state are touched.
    if (!preferences.clear()) {
        onMessage("本地证件库清除失败，请稍后重试")
        return
    }

    // Counts cached backups that still exist but could not be deleted.
    val cacheFailureCount = File(context.cacheDir, "document_exports/pro_vault")
        .listFiles()
        .orEmpty()
        .fold(0) { failureCount, file ->
            if (file.exists() && !file.delete()) failureCount + 1 else failureCount
        }

    // Every screen state returns to its empty default, including the confirmation flag.
    vaultState.writeSnapshot(VaultSnapshot())
    filterText.writeFilterText("")
    selectedDocumentId.writeSelectedDocumentId(null)
    expirationWindowState.writeExpirationWindow(null)
    memberIds.writeMemberIds(emptySet())
    outputFile.writeOutputFile(null)
    confirmingState.writeConfirming(false)

    onMessage(
        if (cacheFailureCount == 0) {
            "本机证件库与缓存备份已清除；曾保存到其他位置的副本不受影响"
        } else {
            "证件库已清除，但有 $cacheFailureCount 个缓存备份删除失败，请在设置中再次清理临时文件"
        },
    )
}
