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
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.vault.VaultDocumentType
import com.gallabex.fuyin.scanner.pro.vault.VaultMember
import com.gallabex.fuyin.scanner.pro.vault.VaultRelationship

private fun MutableState<VaultSnapshot?>.readSnapshot(): VaultSnapshot? = value

private fun MutableState<VaultSnapshot?>.writeSnapshot(snapshot: VaultSnapshot?) {
    value = snapshot
}

private fun MutableState<Set<String>>.readMemberIds(): Set<String> = value

private fun MutableState<Set<String>>.writeMemberIds(ids: Set<String>) {
    value = ids
}

private fun MutableState<String?>.writeDocumentDraftId(id: String?) {
    value = id
}

private fun MutableState<String?>.writeDocumentDraftName(name: String?) {
    value = name
}

private fun MutableState<Boolean>.writeExporting(exporting: Boolean) {
    value = exporting
}

private fun MutableState<File?>.writeOutputFile(file: File?) {
    value = file
}

private fun MutableState<String>.writeFilterText(text: String) {
    value = text
}

private fun MutableState<String?>.writeSelectedDocumentId(id: String?) {
    value = id
}

private fun MutableState<ExpirationWindow?>.writeExpirationWindow(window: ExpirationWindow?) {
    value = window
}

private fun MutableState<Boolean>.writeConfirming(confirming: Boolean) {
    value = confirming
}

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
    loadErrorState: MutableState<String?>,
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
    if (!persist(preferences, onMessage, vaultState, loadErrorState, outputFile, updated)) return
    // Set subtraction leaves memberIds unchanged when documentId is not in it.
    memberIds.writeMemberIds(memberIds.readMemberIds() - documentId)
    documentDraftId.writeDocumentDraftId(null)
    documentDraftName.writeDocumentDraftName(null)
    onMessage("该证件元数据已从本机删除")
}

internal fun exportBackup(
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

/*
 * Shows a dialog that adds either a family member or a document to the vault, switching between
 * the two forms with a pair of filter chips. Every form field lives in remembered Compose state
 * inside the dialog, and the save button checks only the fields of the current mode before passing
 * trimmed values to the caller's callback. Validation failures go into a single error string that
 * is shown under the form and cleared whenever the mode changes or a save succeeds. Saving never
 * calls onDismiss, so closing the dialog after a successful add is left to the code that receives
 * the callback.
 */
@Composable
internal fun AddVaultEntryDialog(
    members: List<VaultMember>,
    onDismiss: () -> Unit,
    onAddMember: (String, VaultRelationship) -> Unit,
    onAddDocument: (String, VaultDocumentType, String, String, Long?) -> Unit
) {
    // Keyed on members, so whenever the list changes (by equality) the mode is recomputed: an
    // empty list forces MEMBER and a non-empty one selects DOCUMENT. After the first member is
    // added while the dialog is still open, the form therefore jumps to the document form.
    var mode by remember(members) { mutableStateOf(if (members.isEmpty()) VaultAddMode.MEMBER else VaultAddMode.DOCUMENT) }
    var memberAlias by remember { mutableStateOf("") }
    var relationship by remember { mutableStateOf(VaultRelationship.SELF) }
    // Also keyed on members, so it resets to the first member's id when the list changes; with no
    // members it is blank, and a save in document mode is then refused by the blank check.
    var documentMemberId by remember(members) { mutableStateOf(members.firstOrNull()?.id.orEmpty()) }
    var documentType by remember { mutableStateOf(VaultDocumentType.ID_CARD) }
    var documentLabel by remember { mutableStateOf("") }
    var numberTail by remember { mutableStateOf("") }
    var expiresOn by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            ProActionButton(
                onClick = {
                    if (mode == VaultAddMode.MEMBER) {
                        // isBlank rejects whitespace-only names such as "   ", and the name is
                        // trimmed before it is handed to onAddMember.
                        if (memberAlias.isBlank()) {
                            error = "成员名称不能为空"
                        } else {
                            error = null
                            onAddMember(memberAlias.trim(), relationship)
                        }
                    } else {
                        // A blank field becomes a null expiry, meaning no expiry date; otherwise
                        // the trimmed text goes to parseIsoEpochDay, and a null result from it is
                        // treated as an unparseable date.
                        val expiryMillis = expiresOn.trim().takeIf { it.isNotBlank() }?.let(::parseIsoEpochDay)
                        // The date check runs before the member and label check, so input with
                        // both a bad date and an empty label reports only the date format error.
                        if (expiresOn.isNotBlank() && expiryMillis == null) {
                            error = "证件到期日需使用 YYYY-MM-DD"
                        } else if (documentMemberId.isBlank() || documentLabel.isBlank()) {
                            error = "请选择成员并填写证件名称"
                        } else {
                            error = null
                            // The label and number tail are trimmed, but the tail is passed on
                            // with whatever length was typed, and the expiry is the parsed epoch
                            // day or null.
                            onAddDocument(documentMemberId, documentType, documentLabel.trim(), numberTail.trim(), expiryMillis)
                        }
                    }
                }
            ) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text(if (mode == VaultAddMode.MEMBER) "添加家庭成员" else "添加证件") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 520.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // The two chips are the only way to switch forms, and each switch also clears any
                // stale error from the other form.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    FilterChip(
                        selected = mode == VaultAddMode.MEMBER,
                        onClick = { mode = VaultAddMode.MEMBER; error = null },
                        label = {
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.GroupAdd, contentDescription = null, modifier = Modifier.size(17.dp))
                                Text("家庭成员")
                            }
                        }
                    )
                    // Disabled while the member list is empty, so a document can only be added
                    // once at least one member exists.
                    FilterChip(
                        selected = mode == VaultAddMode.DOCUMENT,
                        onClick = { mode = VaultAddMode.DOCUMENT; error = null },
                        enabled = members.isNotEmpty(),
                        label = {
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(17.dp))
                                Text("证件")
                            }
                        }
                    )
                }
                Spacer(Modifier.height(12.dp))
                // Only the current mode's fields are shown, but the state of the hidden form is
                // kept, so text typed before switching is still there on return.
                if (mode == VaultAddMode.MEMBER) {
                    OutlinedTextField(
                        value = memberAlias,
                        onValueChange = { memberAlias = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("成员名称") },
                        placeholder = { Text("例如：本人 / 配偶 / 孩子 / 父母") },
                        singleLine = true
                    )
                    // The heading sits above a chip row that lists every relationship value.
                    Text("与本人关系", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 14.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each relationship chip sets the single selected value, which starts at
                        // SELF. Labels are capped at 118dp and ellipsized so that long names do
                        // not widen the scrolling row.
                        VaultRelationship.values().forEach { value ->
                            FilterChip(
                                selected = relationship == value,
                                onClick = { relationship = value },
                                label = {
                                    Text(
                                        value.label,
                                        maxLines = 1,
                                        softWrap = false,
                                        modifier = Modifier.widthIn(max = 118.dp),
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                            )
                        }
                    }
                } else {
                    // The heading sits above a chip row of the members; there is no search, so
                    // long lists rely on horizontal scrolling.
                    Text("所属成员", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Selection is compared by member id, so if the remembered id matches none
                        // of the members, no chip appears selected even though the id is still
                        // submitted.
                        members.forEach { member ->
                            FilterChip(
                                selected = documentMemberId == member.id,
                                onClick = { documentMemberId = member.id },
                                label = {
                                    Text(
                                        "${member.relationship.emoji} ${member.displayName}",
                                        maxLines = 1,
                                        softWrap = false,
                                        modifier = Modifier.widthIn(max = 150.dp),
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                            )
                        }
                    }
                    // The heading sits above the document type chips.
                    Text("证件类型", modifier = Modifier.padding(top = 10.dp), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // OTHER is left out of the chips, so it can never be chosen here; the type
                        // starts as ID_CARD.
                        VaultDocumentType.values().filter { it != VaultDocumentType.OTHER }.forEach { value ->
                            FilterChip(
                                selected = documentType == value,
                                onClick = { documentType = value },
                                label = {
                                    Text(
                                        "${value.emoji} ${value.label}",
                                        maxLines = 1,
                                        softWrap = false,
                                        modifier = Modifier.widthIn(max = 118.dp),
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                            )
                        }
                    }
                    // The placeholder echoes the selected type's label as a suggested name, but
                    // the field itself stays empty until the user types, so it still fails the
                    // blank check.
                    OutlinedTextField(
                        value = documentLabel,
                        onValueChange = { documentLabel = it },
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        label = { Text("证件名称") },
                        placeholder = { Text("例如：${documentType.label}") },
                        singleLine = true
                    )
                    // Uses the ASCII keyboard so that letters as well as digits can be typed;
                    // nothing here limits the length.
                    OutlinedTextField(
                        value = numberTail,
                        onValueChange = { numberTail = it },
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        label = { Text("证件尾号（可选）") },
                        supportingText = { Text("仅后四位") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
                        singleLine = true
                    )
                    // Offers a numeric keyboard for the date, and the text is only checked when
                    // save is pressed.
                    OutlinedTextField(
                        value = expiresOn,
                        onValueChange = { expiresOn = it },
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        label = { Text("证件到期日（可选）") },
                        placeholder = { Text("YYYY-MM-DD") },
                        supportingText = { Text("有到期日才会显示续期提醒；不填代表长期有效。") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                }
                // Shown at the bottom of the scrolling column, so on a long document form the user
                // may need to scroll down to see it.
                error?.let { Text(it, modifier = Modifier.padding(top = 9.dp), color = MaterialTheme.colorScheme.error) }
            }
        }
    )
}
