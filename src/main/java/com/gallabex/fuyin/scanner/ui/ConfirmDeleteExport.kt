/*
 * Opens a destructive confirmation for deleting one export record by writing it into the shared
 * root modal state.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.ui.components.AppModalState

internal class ConfirmDeleteExport(
    private val rootModal: MutableState<AppModalState?>
) : (String) -> Unit {
    override fun invoke(id: String) {
        // The key embeds the id, so each export gets its own key; for example, the id "a1" gives
        // "delete_export:a1".
        rootModal.value = AppModalState.Confirmation(
            "delete_export:$id",
            "删除导出记录？",
            "应用私有目录中的对应文件也会被删除；已经另存到设备的副本不受影响。",
            "删除文件",
            destructive = true
        )
    }
}
