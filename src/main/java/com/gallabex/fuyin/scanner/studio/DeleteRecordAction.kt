/*
 * Callable that, when invoked, writes its fixed record into a shared nullable state, replacing any
 * record stored there before.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

internal class DeleteRecordAction(
    private val record: ExportRecord,
    private val deleteRecord: MutableState<ExportRecord?>
) : () -> Unit {
    override fun invoke() {
        deleteRecord.value = record
    }
}
