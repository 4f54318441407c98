/*
 * Shows a family document vault: it loads a stored snapshot of members and document metadata,
 * keeps filter, selection and dialog state in Compose state, and passes both to FamilyVaultScreen
 * as a state object and a set of action callbacks. Every change goes through preferences.save with
 * a transform of the current snapshot. The returned snapshot replaces the one on screen, and any
 * pending backup file is dropped. Export writes the snapshot in a coroutine, then shows save and
 * share buttons for the resulting file. Clearing everything, editing and deleting each run through
 * their own dialogs.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.vault.ExpirationWindow
import com.gallabex.fuyin.scanner.pro.vault.FamilyVaultActions
import com.gallabex.fuyin.scanner.pro.vault.FamilyVaultScreen
import com.gallabex.fuyin.scanner.pro.vault.FamilyVaultUiState
import com.gallabex.fuyin.scanner.pro.vault.VaultBackupMode
import com.gallabex.fuyin.scanner.pro.vault.VaultDocument
import com.gallabex.fuyin.scanner.pro.vault.VaultDocumentType
import com.gallabex.fuyin.scanner.pro.vault.VaultMember
import com.gallabex.fuyin.scanner.pro.vault.VaultRelationship
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * Milliseconds in one day (24 × 60 × 60 × 1000). It turns wall-clock time into an epoch-day count
 * comparable with expiresAtEpochDay.
 */
private const val MILLIS_PER_DAY = 86_400_000L

@Composable
fun FamilyVaultToolScreen(
    onBack: () -> Unit,
    onCompleted: (File) -> Unit,
    onSaveFile: (File) -> Unit,
    onShareFile: (File) -> Unit,
    onMessage: (String) -> Unit
) {
    // The preferences are keyed on context but built from the application context, so the stored
    // object does not hold onto an activity.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val preferences = remember(context) {
        RedactedVaultPreferences(context.applicationContext)
    }
    // Load failure is captured instead of thrown, so the screen still renders. snapshot starts as
    // null and loadError carries the message; the first action callback can retry later.
    val initialLoad = remember(preferences) { runCatching { preferences.load() } }
    var snapshot by remember { mutableStateOf(initialLoad.getOrNull()) }
    var loadError by remember { mutableStateOf(initialLoad.exceptionOrNull()?.localizedMessage) }
    var query by remember { mutableStateOf("") }
    var memberId by remember { mutableStateOf<String?>(null) }
    var expiration by remember { mutableStateOf<ExpirationWindow?>(null) }
    // Ids of documents whose tail is currently shown. The set is replaced on each toggle, never
    // mutated in place, so Compose sees the change.
    var revealedIds by remember { mutableStateOf(setOf<String>()) }
    var showAddSheet by remember { mutableStateOf(false) }
    var showClearDialog by remember { mutableStateOf(false) }
    var editingDocumentId by remember { mutableStateOf<String?>(null) }
    var pendingDeleteDocumentId by remember { mutableStateOf<String?>(null) }
    var exporting by remember { mutableStateOf(false) }
    // The last exported backup file. It is nulled after every successful change, so the save and
    // share buttons only offer a file that matches the data on screen.
    var pendingBackup by remember { mutableStateOf<File?>(null) }

    fun addMember(name: String, relationship: VaultRelationship) {
        runCatching {
            preferences.save { vaultSnapshot ->
                vaultSnapshot.copy(
                    members = vaultSnapshot.members + VaultMember(
                        id = UUID.randomUUID().toString(),
                        name = name,
                        relationship = relationship
                    )
                )
            }
        }.onSuccess {
            snapshot = it
            loadError = null
            pendingBackup = null
            // The current member selection is kept. Only when nothing is selected does it move to
            // the last member of the saved list.
            if (memberId == null) memberId = it.members.lastOrNull()?.id
            showAddSheet = false
            onMessage("已添加家人。")
        }.onFailure { onMessage(it.localizedMessage ?: "添加失败") }
    }

    fun addDocument(
        memberIdValue: String,
        type: VaultDocumentType,
        label: String,
        tail: String,
        expiresAt: Long?
    ) {
        runCatching {
            // The record is built outside the save transform, so its random id is fixed before
            // saving. It starts with no attachments.
            val document = VaultDocument(
                id = UUID.randomUUID().toString(),
                memberId = memberIdValue,
                label = label,
                type = type,
                lastFour = tail,
                expiresAtEpochDay = expiresAt,
                attachmentIds = emptyList()
            )
            preferences.save { vaultSnapshot ->
                vaultSnapshot.copy(documents = vaultSnapshot.documents + document)
            }
        }.onSuccess {
            snapshot = it
            loadError = null
            pendingBackup = null
            showAddSheet = false
            onMessage("已添加证件元数据。")
        }.onFailure { onMessage(it.localizedMessage ?: "添加失败") }
    }

    fun updateDocument(
        documentId: String,
        type: VaultDocumentType,
        label: String,
        tail: String,
        expiry: Long?
    ) {
        runCatching {
            preferences.save { vaultSnapshot ->
                val current = vaultSnapshot.documents.firstOrNull {
                    it.id == documentId
                } ?: error("证件记录不存在。")
                vaultSnapshot.copy(
                    documents = vaultSnapshot.documents.map { item ->
                        if (item.id == documentId) {
                            // Starting from the stored copy keeps id, memberId and attachmentIds.
                            // Only type, label, tail and expiry are replaced.
                            current.copy(
                                type = type,
                                label = label,
                                lastFour = tail,
                                expiresAtEpochDay = expiry
                            )
                        } else {
                            item
                        }
                    }
                )
            }
        }.onSuccess {
            snapshot = it
            loadError = null
            pendingBackup = null
            editingDocumentId = null
            // The edited document's tail is hidden again after saving.
            revealedIds = revealedIds - documentId
            onMessage("已更新证件信息。")
        }.onFailure { onMessage(it.localizedMessage ?: "更新失败") }
    }

    fun exportBackup(mode: VaultBackupMode) {
        // The snapshot is captured before launching, so edits made during the export do not change
        // what gets written.
        val current = snapshot
        if (current == null) {
            onMessage("没有可导出的资料。")
            return
        }
        // While this flag is set, the back action and the clear button are disabled.
        exporting = true
        scope.launch {
            // On success, the file both becomes the pending backup and goes to onCompleted. Both
            // outcomes fall through to resetting exporting.
            runCatching { writeVaultBackup(context, current, mode) }
                .onSuccess { file ->
                    pendingBackup = file
                    onCompleted(file)
                }
                .onFailure { onMessage(it.localizedMessage ?: "导出失败") }
            exporting = false
        }
    }

    Column(Modifier.fillMaxSize().background(canvasGray)) {
        Column(Modifier.padding(start = 20.dp, top = 18.dp, end = 20.dp)) {
            ProToolTopBar("家庭证件库", onBack, backEnabled = !exporting)
            Text(
                "管理家人的证件与到期日，仅在本机保存别名和可选尾号。",
                modifier = Modifier.padding(top = 6.dp, bottom = 8.dp),
                color = inkMuted
            )
            // The !! is needed because a delegated var cannot be smart-cast after the null check.
            // The clear button appears only when there is at least one member or document.
            if (snapshot != null &&
                (snapshot!!.members.isNotEmpty() || snapshot!!.documents.isNotEmpty())
            ) {
                TextButton(
                    onClick = { showClearDialog = true },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !exporting
                ) { Text("清空全部本机资料并允许重新导入") }
            }
            // The save and share row exists only while a backup from the current data is pending.
            pendingBackup?.let { backup ->
                Row(
                    Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    ProActionButton(
                        { onSaveFile(backup) },
                        Modifier.weight(1f)
                    ) { Text("保存") }
                    ProSecondaryButton(
                        { onShareFile(backup) },
                        Modifier.weight(1f)
                    ) { Text("分享") }
                }
            }
        }
        // weight(1f) gives the vault list all the height left below the header.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // Today is passed as a whole epoch day: for example, 1,000,000,000,000 ms / 86,400,000
            // truncates to day 11574. The actions run in order: retry load, set query (cut to 120
            // chars), select member, set the expiry filter, toggle reveal by adding or removing
            // the id, start editing, open the add dialog, and export.
            FamilyVaultScreen(
                state = FamilyVaultUiState(
                    snapshot,
                    System.currentTimeMillis() / MILLIS_PER_DAY,
                    false,
                    exporting,
                    loadError,
                    query,
                    memberId,
                    expiration,
                    revealedIds
                ),
                actions = FamilyVaultActions(
                    {
                        // A failed retry keeps the previous snapshot and only updates loadError.
                        runCatching { preferences.load() }
                            .onSuccess {
                                snapshot = it
                                loadError = null
                            }
                            .onFailure { loadError = it.localizedMessage }
                    },
                    { query = it.take(120) },
                    { memberId = it },
                    { expiration = it },
                    { id ->
                        revealedIds = if (id in revealedIds) revealedIds - id else revealedIds + id
                    },
                    { editingDocumentId = it },
                    { showAddSheet = true },
                    ::exportBackup
                )
            )
        }
    }

    if (showAddSheet) {
        // With no snapshot, the dialog gets an empty member list.
        AddVaultEntryDialog(
            members = snapshot?.orderedMembers.orEmpty(),
            onDismiss = { showAddSheet = false },
            onAddMember = ::addMember,
            onAddDocument = ::addDocument
        )
    }

    if (showClearDialog) {
        AlertDialog(
            onDismissRequest = { showClearDialog = false },
            confirmButton = {
                ProActionButton({
                    // Clearing is followed by a fresh load, so the screen shows what storage
                    // actually holds afterwards. If the load fails after a successful clear, the
                    // old snapshot stays on screen and the failure message is shown.
                    runCatching {
                        preferences.clear()
                        preferences.load()
                    }.onSuccess {
                        snapshot = it
                        // Filters, selection and reveals are reset because they may name ids that
                        // no longer exist.
                        query = ""
                        memberId = null
                        expiration = null
                        revealedIds = emptySet()
                        pendingBackup = null
                        showClearDialog = false
                        onMessage("已清空全部本机资料。")
                    }.onFailure { onMessage(it.localizedMessage ?: "清空失败") }
                }) { Text("继续清空") }
            },
            dismissButton = {
                TextButton({ showClearDialog = false }) { Text("取消") }
            },
            title = { Text("确认清空全部资料？") },
            text = {
                Text("将删除本机家庭证件库中的全部家庭成员、证件别名与到期信息。记住口令只允许重新导入已生成的加密备份；对话框不会显示、复制或保存原口令。")
            }
        )
    }
    // The id is copied to a local val so the lookup lambda compares one stable value. A stale id
    // with no matching document shows no dialog but stays set.
    val editingId = editingDocumentId
    val editingDocument = snapshot?.documents?.firstOrNull { it.id == editingId }
    if (editingDocument != null) {
        // Delete hands off from this dialog to a confirmation dialog: the editing id is cleared
        // and the document's id moves to pendingDeleteDocumentId.
        EditVaultDocumentDialog(
            document = editingDocument,
            onDismiss = { editingDocumentId = null },
            onSave = { type, label, tail, expiry ->
                updateDocument(editingDocument.id, type, label, tail, expiry)
            },
            onDelete = {
                editingDocumentId = null
                pendingDeleteDocumentId = editingDocument.id
            }
        )
    }
    val deletingId = pendingDeleteDocumentId
    // The confirmation only appears while the pending id still matches a document in the current
    // snapshot.
    val deletingDocument = snapshot?.documents?.firstOrNull { it.id == deletingId }
    if (deletingDocument != null) {
        AlertDialog(
            onDismissRequest = { pendingDeleteDocumentId = null },
            confirmButton = {
                ProActionButton({
                    // Every document with this id is filtered out. If none remain, the documents
                    // list comes back unchanged.
                    runCatching {
                        preferences.save { vaultSnapshot ->
                            vaultSnapshot.copy(
                                documents = vaultSnapshot.documents.filterNot { it.id == deletingDocument.id }
                            )
                        }
                    }.onSuccess {
                        snapshot = it
                        loadError = null
                        pendingBackup = null
                        // The deleted id is also removed from revealedIds and the edit state, so
                        // neither holds a dangling reference.
                        revealedIds = revealedIds - deletingDocument.id
                        editingDocumentId = null
                        pendingDeleteDocumentId = null
                        onMessage("已删除证件记录。")
                    }.onFailure { onMessage(it.localizedMessage ?: "删除失败") }
                }) { Text("继续删除") }
            },
            dismissButton = {
                TextButton({ pendingDeleteDocumentId = null }) { Text("取消") }
            },
            title = { Text("删除“${deletingDocument.label}”？") },
            text = { Text("删除后该元数据不能自动恢复。") }
        )
    }
}
