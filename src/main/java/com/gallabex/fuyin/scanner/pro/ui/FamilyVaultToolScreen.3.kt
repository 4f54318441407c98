/*
 * Shows a modal editor for one vault document and hands the edited values back through callbacks
 * instead of saving them itself. Each field starts from the document, keeps its own Compose state
 * and is only read when the save button is pressed. At that point the expiry text is parsed and
 * everything is passed to onSave inside runCatching. Any exception thrown by parsing or by onSave
 * becomes an inline error message. Delete and cancel are passed straight to the caller.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.vault.VaultDocument
import com.gallabex.fuyin.scanner.pro.vault.VaultDocumentType
import com.gallabex.fuyin.scanner.pro.vault.formatEpochDay
import com.gallabex.fuyin.scanner.pro.vault.parseEpochDay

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
            document.documentNumber.reveal().filter { it.isLetterOrDigit() }.takeLast(4),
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
