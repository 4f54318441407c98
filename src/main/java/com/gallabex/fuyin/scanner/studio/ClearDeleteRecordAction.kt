/*
 * Callback for dismissing a pending record deletion: invoking it sets the shared delete-record
 * state to null.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

internal class ClearDeleteRecordAction(
    private val deleteRecord: MutableState<ExportRecord?>,
) : () -> Unit {
    override fun invoke() {
        deleteRecord.value = null
    }
}
