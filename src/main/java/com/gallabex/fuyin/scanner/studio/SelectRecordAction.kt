/*
 * Callable that, when invoked, writes its fixed record into the shared selection state, replacing
 * whatever record was selected before.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

internal class SelectRecordAction(
    private val record: ExportRecord,
    private val selectedRecord: MutableState<ExportRecord?>
) : () -> Unit {
    override fun invoke() {
        selectedRecord.value = record
    }
}
