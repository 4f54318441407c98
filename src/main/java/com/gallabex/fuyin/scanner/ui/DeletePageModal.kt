/*
 * Asks before deleting a page by writing a destructive confirmation into the shared root modal
 * slot, and deletes nothing itself.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.ui.components.AppModalState

internal class DeletePageModal(
    private val rootModal: MutableState<AppModalState?>
) : (String) -> Unit {
    override fun invoke(id: String) {
        rootModal.value = AppModalState.Confirmation(
            id = "delete_page:$id",
            title = "删除这一页？",
            message = "该页会从当前项目和本地项目文件中移除。",
            confirmLabel = "删除页面",
            destructive = true
        )
    }
}
