/*
 * Opens a destructive confirmation for clearing temporary files by writing it into the shared root
 * modal state under the key "clear_temporary".
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.ui.components.AppModalState

internal class ConfirmClearTemporary(
    private val rootModal: MutableState<AppModalState?>
) : () -> Unit {
    override fun invoke() {
        // Assigning the value replaces any modal already held in the shared state.
        rootModal.value = AppModalState.Confirmation(
            "clear_temporary",
            "立即清理临时文件？",
            "只清理拍摄与导出缓存，不影响项目、校正页和已保存文件。",
            "立即清理",
            destructive = true
        )
    }
}
