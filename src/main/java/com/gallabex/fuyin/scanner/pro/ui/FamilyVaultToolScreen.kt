/*
 * Shows a family document vault: it loads a stored snapshot of members and document metadata,
 * keeps filter, selection and dialog state in Compose state, and passes both to FamilyVaultScreen
 * as a state object and a set of action callbacks. Every change goes through persist, which saves
 * the edited snapshot. Once saved, it replaces the one on screen, and any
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
import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.pro.vault.VaultEditor
import com.gallabex.fuyin.scanner.pro.vault.VaultSecret
import com.gallabex.fuyin.scanner.pro.vault.VaultSnapshot
import kotlin.math.max
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import com.gallabex.fuyin.scanner.pro.vault.formatEpochDay
import com.gallabex.fuyin.scanner.pro.vault.parseEpochDay
import android.content.Context
import com.gallabex.fuyin.scanner.pro.vault.VaultBackupDto
import com.gallabex.fuyin.scanner.pro.vault.VaultBackupMapper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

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
    val snapshotState = remember { mutableStateOf(initialLoad.getOrNull()) }
    var snapshot by snapshotState
    val loadErrorState = remember { mutableStateOf(initialLoad.exceptionOrNull()?.localizedMessage) }
    var loadError by loadErrorState
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    val memberIdState = remember { mutableStateOf<String?>(null) }
    var memberId by memberIdState
    val expirationState = remember { mutableStateOf<ExpirationWindow?>(null) }
    var expiration by expirationState
    // Ids of documents whose tail is currently shown. The set is replaced on each toggle, never
    // mutated in place, so Compose sees the change.
    val revealedState = remember { mutableStateOf(setOf<String>()) }
    var revealedIds by revealedState
    val showAddState = remember { mutableStateOf(false) }
    var showAddSheet by showAddState
    val showClearState = remember { mutableStateOf(false) }
    var showClearDialog by showClearState
    val editingState = remember { mutableStateOf<String?>(null) }
    var editingDocumentId by editingState
    val pendingDeleteState = remember { mutableStateOf<String?>(null) }
    var pendingDeleteDocumentId by pendingDeleteState
    val exportingState = remember { mutableStateOf(false) }
    val exporting by exportingState
    // The last exported backup file. It is nulled after every successful change, so the save and
    // share buttons only offer a file that matches the data on screen.
    val outputState = remember { mutableStateOf<File?>(null) }
    val pendingBackup by outputState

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
                    System.currentTimeMillis().let { it + TimeZone.getDefault().getOffset(it) } / MILLIS_PER_DAY,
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
                    { mode ->
                        exportBackup(onMessage, snapshotState, scope, exportingState, context, onCompleted, outputState, mode)
                    }
                )
            )
        }
    }

    if (showAddSheet) {
        // With no snapshot, the dialog gets an empty member list.
        AddVaultEntryDialog(
            members = snapshot?.orderedMembers.orEmpty(),
            onDismiss = { showAddSheet = false },
            onAddMember = { name, relationship ->
                addMember(onMessage, snapshotState, preferences, loadErrorState, outputState, memberIdState, showAddState, name, relationship)
            },
            onAddDocument = { member, type, label, tail, expiry ->
                addDocument(snapshotState, onMessage, preferences, loadErrorState, outputState, showAddState, member, type, label, tail, expiry)
            }
        )
    }

    if (showClearDialog) {
        AlertDialog(
            onDismissRequest = { showClearDialog = false },
            confirmButton = {
                ProActionButton({
                    clearLocalVault(
                        preferences, onMessage, context, snapshotState, queryState, memberIdState,
                        expirationState, revealedState, outputState, showClearState
                    )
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
                updateDocument(
                    onMessage, snapshotState, preferences, loadErrorState, outputState, revealedState,
                    editingState, editingDocument.id, type, label, tail, expiry
                )
            },
            onDeleteRequest = {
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
                    deleteDocument(
                        onMessage, snapshotState, preferences, loadErrorState, outputState, revealedState,
                        editingState, pendingDeleteState, deletingDocument.id
                    )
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

private fun snapshotOf(state: MutableState<VaultSnapshot?>): VaultSnapshot? = state.value

private fun loadErrorOf(state: MutableState<String?>): String? = state.value

private fun memberDraftOf(state: MutableState<String>): String = state.value

private fun selectedMemberIdOf(state: MutableState<String?>): String? = state.value

private fun windowOf(state: MutableState<ExpirationWindow>): ExpirationWindow = state.value

private fun selectionOf(state: MutableState<Set<String>>): Set<String> = state.value

private fun showAddDialogOf(state: MutableState<Boolean>): Boolean = state.value

private fun setShowAddDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun previewVisibleOf(state: MutableState<Boolean>): Boolean = state.value

private fun setPreviewVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun editingIdOf(state: MutableState<String?>): String? = state.value

private fun scannerLabelOf(state: MutableState<String?>): String? = state.value

private fun busyOf(state: MutableState<Boolean>): Boolean = state.value

private fun setBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun outputOf(state: MutableState<File?>): File? = state.value

private fun setSnapshot(state: MutableState<VaultSnapshot?>, value: VaultSnapshot?) {
    state.value = value
}

private fun setLoadError(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setOutputFile(state: MutableState<File?>, value: File?) {
    state.value = value
}

private fun setSelectedMemberId(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setSelection(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

private fun setEditingId(state: MutableState<String?>, value: String?) {
    state.value = value
}

// Saves the snapshot locally; on success it clears the load error and discards any prepared export file.
internal fun persist(
    repository: RedactedVaultPreferences,
    onMessage: (String) -> Unit,
    snapshotState: MutableState<VaultSnapshot?>,
    loadErrorState: MutableState<String?>,
    outputState: MutableState<File?>,
    snapshot: VaultSnapshot,
): Boolean {
    // The in-memory snapshot is replaced only when the repository reports a successful save, so a
    // failed write leaves the displayed data as it was.
    if (repository.save(snapshot)) {
        setSnapshot(snapshotState, snapshot)
        setLoadError(loadErrorState, null)
        val output = outputOf(outputState)
        if (output != null) {
            // A failed delete is swallowed by runCatching, and the output state is cleared on the
            // next line regardless.
            runCatching { output.delete() }
        }
        setOutputFile(outputState, null)
        return true
    }
    // Returning false lets each caller skip its follow-up UI changes, so dialogs stay open and
    // selection stays put after a failed save.
    onMessage("本地保存失败，请检查存储空间")
    return false
}

private fun addMember(
    onMessage: (String) -> Unit,
    snapshotState: MutableState<VaultSnapshot?>,
    repository: RedactedVaultPreferences,
    loadErrorState: MutableState<String?>,
    outputState: MutableState<File?>,
    selectedMemberState: MutableState<String?>,
    showAddDialogState: MutableState<Boolean>,
    displayName: String,
    relationship: VaultRelationship,
) {
    // With no snapshot loaded yet, an empty VaultSnapshot is used so the first member can still be
    // added.
    val current = snapshotOf(snapshotState) ?: VaultSnapshot()
    // Keeps timestamps strictly increasing even if the clock lags: with a clock of 1000 and a last
    // update of 1500, now becomes 1501.
    val now = max(System.currentTimeMillis(), current.updatedAtEpochMillis + 1L)
    // The id joins the timestamp with the member count plus one, the name is trimmed and cut to 40
    // characters, and the position is the current count, so the member goes last; created and
    // updated times are both now.
    val member = VaultMember(
        "member_${now}_${current.members.size + 1}",
        displayName.trim().take(40),
        relationship,
        current.members.size,
        now,
        now,
    )
    // The new member is selected and the dialog closed only after the save succeeds.
    if (!persist(repository, onMessage, snapshotState, loadErrorState, outputState, VaultEditor.upsertMember(current, member, now))) {
        return
    }
    setSelectedMemberId(selectedMemberState, member.id)
    setShowAddDialog(showAddDialogState, false)
    onMessage("已在本机添加成员别名")
}

private fun addDocument(
    snapshotState: MutableState<VaultSnapshot?>,
    onMessage: (String) -> Unit,
    repository: RedactedVaultPreferences,
    loadErrorState: MutableState<String?>,
    outputState: MutableState<File?>,
    showAddDialogState: MutableState<Boolean>,
    memberId: String,
    type: VaultDocumentType,
    label: String,
    numberTail: String,
    expiryEpochDay: Long?,
) {
    // Unlike addMember, nothing is added when no snapshot is loaded.
    val current = snapshotOf(snapshotState) ?: return
    // The lambda reads the state again when it runs and falls back to the captured snapshot only
    // if that state is now null; it is called right away below.
    val persistDocument = {
        val effectiveSnapshot = snapshotOf(snapshotState) ?: current
        val now = max(System.currentTimeMillis(), effectiveSnapshot.updatedAtEpochMillis + 1L)
        val digits = numberTail.filter { it.isLetterOrDigit() }.takeLast(4)
        val document = VaultDocument(
            id = "document_${now}_${effectiveSnapshot.documents.size + 1}",
            memberId = memberId,
            type = type,
            customTypeName = if (type == VaultDocumentType.OTHER) "其他证件" else "",
            label = label.trim().ifBlank { type.displayName }.take(60),
            documentNumber = VaultSecret.of(if (digits.isNotBlank()) "尾号$digits" else ""),
            expiryEpochDay = expiryEpochDay,
            createdAtEpochMillis = now,
            updatedAtEpochMillis = now,
        )
        if (persist(repository, onMessage, snapshotState, loadErrorState, outputState, VaultEditor.upsertDocument(effectiveSnapshot, document, now))) {
            // The dialog closes only when persist returns true; on failure persist has already
            // shown its own message.
            setShowAddDialog(showAddDialogState, false)
            onMessage("证件元数据已保存")
        }
    }
    persistDocument()
}

private fun updateDocument(
    onMessage: (String) -> Unit,
    snapshotState: MutableState<VaultSnapshot?>,
    repository: RedactedVaultPreferences,
    loadErrorState: MutableState<String?>,
    outputState: MutableState<File?>,
    selectionState: MutableState<Set<String>>,
    editingDocumentState: MutableState<String?>,
    documentId: String,
    type: VaultDocumentType,
    label: String,
    numberTail: String,
    expiryEpochDay: Long?,
) {
    val current = snapshotOf(snapshotState) ?: return
    // An unknown document id ends the update without any message.
    val document = current.documents.firstOrNull { it.id == documentId } ?: return
    val now = max(System.currentTimeMillis(), current.updatedAtEpochMillis + 1L)
    // Only letters and digits survive and the last four are kept: "AB-12 34" becomes "AB1234",
    // then "1234"; with none left, the secret is built from an empty string.
    val digits = numberTail.filter { it.isLetterOrDigit() }.takeLast(4)
    // copy keeps the id, memberId and creation time, and replaces only type, labels, secret,
    // expiry and update time; a blank label falls back to the type's displayName, capped at 60
    // characters.
    val updated = document.copy(
        type = type,
        customTypeName = if (type == VaultDocumentType.OTHER) "其他证件" else "",
        label = label.trim().ifBlank { type.displayName }.take(60),
        documentNumber = VaultSecret.of(if (digits.isNotBlank()) "尾号$digits" else ""),
        expiryEpochDay = expiryEpochDay,
        updatedAtEpochMillis = now,
    )
    // The timestamp rule from addMember applies here too, so the edited snapshot's update time is
    // always later than the previous one.
    if (!persist(repository, onMessage, snapshotState, loadErrorState, outputState, VaultEditor.upsertDocument(current, updated, now))) {
        return
    }
    // After a successful save the edited document leaves the selection set and editing mode ends;
    // on failure both stay as they were.
    setSelection(selectionState, selectionOf(selectionState) - documentId)
    setEditingId(editingDocumentState, null)
    onMessage("证件元数据已更新")
}

/*
 * Shows a modal editor for one vault document and hands the edited values back through callbacks
 * instead of saving them itself. Each field starts from the document, keeps its own Compose state
 * and is only read when the save button is pressed. At that point the expiry text is parsed and
 * everything is passed to onSave inside runCatching. Any exception thrown by parsing or by onSave
 * becomes an inline error message. Delete and cancel are passed straight to the caller.
 */
// Dialog for editing a vault document's type, label, number tail and expiry date.
@Composable
private fun EditVaultDocumentDialog(
    document: VaultDocument,
    onDismiss: () -> Unit,
    onSave: (VaultDocumentType, String, String, Long?) -> Unit,
    onDeleteRequest: () -> Unit,
) {
    // All field state is keyed on document.id, so opening the dialog for a different document
    // resets every field, while recompositions for the same document keep unsaved edits.
    val type = remember(document.id) { mutableStateOf(document.type) }
    val label = remember(document.id) { mutableStateOf(document.label) }
    // Starts from the revealed number, drops separators and keeps the last four letters or digits.
    // For example, "AB-12 3456" becomes "AB123456" and then "3456". A number with fewer than four
    // such characters is kept whole.
    val demoTailDigits = remember(document.id) {
        mutableStateOf(
            document.documentNumber.reveal().removePrefix("尾号").filter { it.isLetterOrDigit() }.takeLast(4),
        )
    }
    val expiry = remember(document.id) {
        // A missing expiry becomes an empty field, which the save step turns back into null.
        mutableStateOf(document.expiryEpochDay?.let(::formatEpochDay).orEmpty())
    }
    // Holds the message from the most recent failed save. Null hides the error text.
    val error = remember(document.id) { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("编辑证件") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 520.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                Text("证件类型", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // One chip per enum value. Clicking a chip replaces the selection, so exactly
                    // one type is chosen at a time.
                    VaultDocumentType.values().forEach { currentType ->
                        FilterChip(
                            selected = type.value == currentType,
                            onClick = { type.value = currentType },
                            label = { Text(currentType.label) },
                        )
                    }
                }
                OutlinedTextField(
                    value = label.value,
                    onValueChange = { label.value = it },
                    label = { Text("自定义标签") },
                    singleLine = true,
                    placeholder = { Text(type.value.defaultLabel) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                )
                OutlinedTextField(
                    value = demoTailDigits.value,
                    onValueChange = { demoTailDigits.value = it.filter(Char::isLetterOrDigit).takeLast(4) },
                    label = { Text("尾号（演示）") },
                    supportingText = { Text("只保存尾号后4位") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                )
                OutlinedTextField(
                    value = expiry.value,
                    onValueChange = { expiry.value = it },
                    label = { Text("到期日 yyyy-MM-dd") },
                    placeholder = { Text("例如 2030-01-31") },
                    supportingText = { Text("可留空") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                )
                // Rendered only while a save error is present.
                error.value?.let {
                    Text(
                        text = it,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(top = 9.dp),
                    )
                }
            }
        },
        confirmButton = {
            ProActionButton(
                onClick = {
                    val result = runCatching {
                        // A blank expiry is sent as null, and any other text goes through
                        // parseEpochDay. A parse failure throws before onSave runs, and its
                        // message is shown. A successful call clears the error. The dialog does
                        // not close itself here.
                        onSave(
                            type.value,
                            label.value,
                            demoTailDigits.value,
                            expiry.value.takeIf { value -> value.isNotBlank() }?.let(::parseEpochDay),
                        )
                    }
                    error.value = result.exceptionOrNull()?.message
                },
            ) {
                Text("保存")
            }
        },
        dismissButton = {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Only reports the request to the caller; this dialog does not delete anything or
                // ask for confirmation itself.
                TextButton(onClick = onDeleteRequest) { Text("删除") }
                TextButton(onClick = onDismiss) { Text("取消") }
            }
        },
    )
}

/*
 * Builds a redacted family-vault backup and reads vault dates and arrays back from JSON.
 * createRedactedVaultBackup exports the snapshot through VaultBackupMapper, turns the DTO into
 * JSON with toRedactedJson, writes it to the app cache and then re-reads the file to check it. Any
 * failure deletes the half-written file and rethrows the error.
 */
// Helper functions of the family vault tool screen:
// date parsing, redacted backup creation and JSON conversion.
internal fun parseIsoEpochDay(value: String): Long? = runCatching {
    // Strict parsing in UTC means an invalid field such as month 13 fails and gives null, and
    // midnight UTC divides evenly into days: 86,400,000 ms gives day 1.
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).apply {
        isLenient = false
        timeZone = TimeZone.getTimeZone("UTC")
    }
    TimeUnit.MILLISECONDS.toDays(format.parse(value)!!.time)
}.getOrNull()

internal fun createRedactedVaultBackup(context: Context, snapshot: VaultSnapshot): File {
    // The export time is never earlier than the snapshot's own update time, even if the device
    // clock lags behind.
    val exportedAt = maxOf(System.currentTimeMillis(), snapshot.updatedAtEpochMillis)
    val directory = File(context.cacheDir, "document_exports/pro_vault").apply { mkdirs() }
    require(directory.isDirectory) { "无法创建备份目录" }
    // The millisecond timestamp in the name keeps files apart, but two exports in the same
    // millisecond write to the same file.
    val target = File(directory, "family_vault_redacted_$exportedAt.json")
    return VaultBackupStore.saveRedactedCopy(snapshot, target, exportedAt)
}

/** Writes the redacted backup JSON of a snapshot into a given file. */
internal object VaultBackupStore {
    fun saveRedactedCopy(snapshot: VaultSnapshot, target: File, exportedAtEpochMillis: Long): File = try {
        val json = VaultBackupMapper.export(snapshot, exportedAtEpochMillis, VaultBackupMode.REDACTED).toRedactedJson()
        require(json.optString("mode") == "REDACTED") { "备份脱敏标记无效" }
        target.writer(Charsets.UTF_8).use { it.write(json.toString(2)) }
        require(target.isFile && target.length() > 0L) { "备份文件无效" }
        // Parsing the file again proves it holds valid JSON, and a parse failure takes the delete
        // path below.
        JSONObject(target.readText(Charsets.UTF_8))
        target
    } catch (throwable: Throwable) {
        // Any partial file is removed, and the original error is still thrown to the caller.
        runCatching { target.delete() }
        throw throwable
    }
}

private fun VaultBackupDto.toRedactedJson(): JSONObject {
    require(mode == VaultBackupMode.REDACTED) { "只允许导出脱敏备份" }
    val membersJson = JSONArray()
    members.forEach { member ->
        membersJson.put(
            JSONObject()
                .put("id", member.id)
                .put("alias", member.displayName)
                .put("relationship", member.relationship.name)
                .put("sortOrder", member.sortOrder)
        )
    }
    val documentsJson = JSONArray()
    documents.forEach { document ->
        require(document.documentNumber == null && document.sensitiveNote == null) { "脱敏备份不得包含敏感字段" }
        documentsJson.put(
            JSONObject()
                .put("id", document.id)
                .put("memberId", document.memberId)
                .put("type", document.type.name)
                .put("label", document.label)
                .apply { document.expiryEpochDay?.let { put("expiryEpochDay", it) } }
        )
    }
    return JSONObject()
        .put("schemaVersion", schemaVersion)
        .put("exportedAtEpochMillis", exportedAtEpochMillis)
        .put("exportedAt", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(exportedAtEpochMillis)))
        .put("mode", mode.name)
        .put("redacted", true)
        .put("notice", "本备份已移除证件号码、私密备注和本地文件引用")
        .put("members", membersJson)
        .put("documents", documentsJson)
}

/**
 * A null array gives an empty list, and a non-object element throws.
 */
internal fun JSONArray?.orEmptyObjects(): List<JSONObject> = if (this == null) emptyList() else List(length()) { getJSONObject(it) }
/**
 * A missing key or a JSON null gives null, while a non-numeric value makes getLong throw.
 */
internal fun JSONObject.optNullableLong(key: String): Long? = if (has(key) && !isNull(key)) getLong(key) else null
