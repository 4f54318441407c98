package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.pro.vault.ExpirationWindow
import com.gallabex.fuyin.scanner.pro.vault.VaultDocument
import com.gallabex.fuyin.scanner.pro.vault.VaultDocumentType
import com.gallabex.fuyin.scanner.pro.vault.VaultEditor
import com.gallabex.fuyin.scanner.pro.vault.VaultMember
import com.gallabex.fuyin.scanner.pro.vault.VaultRelationship
import com.gallabex.fuyin.scanner.pro.vault.VaultSecret
import com.gallabex.fuyin.scanner.pro.vault.VaultSnapshot
import java.io.File
import kotlin.math.max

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

// Saves the snapshot locally; on success it clears the load error and discards any prepared export file.
private fun persist(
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
            documentType = type,
            redactedLabel = if (type == VaultDocumentType.OTHER) "其他证件" else "",
            secretReferenceLabel = label.trim().ifBlank { type.displayName }.take(60),
            secret = VaultSecret.of(if (digits.isNotBlank()) "尾号$digits" else ""),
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
        documentType = type,
        redactedLabel = if (type == VaultDocumentType.OTHER) "其他证件" else "",
        secretReferenceLabel = label.trim().ifBlank { type.displayName }.take(60),
        secret = VaultSecret.of(if (digits.isNotBlank()) "尾号$digits" else ""),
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
