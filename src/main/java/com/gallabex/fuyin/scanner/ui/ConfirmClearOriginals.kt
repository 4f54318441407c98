/*
 * Opens a destructive confirmation for clearing project originals by writing it into the shared
 * root modal state under the key "clear_originals".
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.ui.components.AppModalState

internal class ConfirmClearOriginals(
    private val rootModal: MutableState<AppModalState?>
) : () -> Unit {
    override fun invoke() {
        // Assigning the value replaces any modal already held in the shared state.
        rootModal.value = AppModalState.Confirmation(
            "clear_originals",
            "清理项目原图？",
            "将删除项目中的拍摄原图，保留校正页、缩略图和全部导出文件。",
            "清理原图",
            destructive = true
        )
    }
}
