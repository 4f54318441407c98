/*
 * Only sets rootModal to a destructive confirmation with id withdraw_privacy. Whatever handles
 * that id decides what confirming does.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.ui.components.AppModalState

internal class PrivacyWithdrawAction(
    private val rootModal: MutableState<AppModalState?>
) : () -> Unit {
    /**
     * Assigning a new state replaces any modal already held in rootModal.
     */
    override fun invoke() { rootModal.value = AppModalState.Confirmation(
        id = "withdraw_privacy",
        title = "撤回隐私同意？",
        message = "撤回后会清除本机同意记录并退出应用。再次打开时，需重新确认后才会启用文档校正服务。",
        confirmLabel = "撤回并退出",
        destructive = true
    ) }
}
