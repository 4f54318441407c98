/*
 * Closes the rename dialog by clearing the pending page; nothing is sent to the view model.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState

/** 重命名对话框"取消"按钮回调类：关闭对话框。 */
internal class RenameDismissLambda(private val rename: MutableState<MaterialSourcePage?>) : Function0<Unit> {
    override fun invoke() {
        rename.value = null
    }
}
