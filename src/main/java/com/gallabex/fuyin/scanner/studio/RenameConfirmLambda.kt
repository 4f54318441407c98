/*
 * Submits the pending page rename to the view model, then closes the dialog.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState

/** 重命名对话框"确定"按钮回调类：提交新名称并关闭对话框。 */
internal class RenameConfirmLambda(
    private val rename: MutableState<MaterialSourcePage?>,
    private val viewModel: MaterialToolsViewModel,
    private val renameText: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // Nothing is submitted when no page is pending. The clear below must come after this line
        // so the page id can still be read here.
        rename.value?.let { viewModel.renamePage(it.id, renameText.value) }
        rename.value = null
    }
}
