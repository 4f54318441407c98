/*
 * Represents the organizer screen as exactly one of three states.
 */
package com.gallabex.fuyin.scanner.workspace.ui

sealed class OrganizerScreenState {
    object Ready : OrganizerScreenState()
    data class Processing(
        val message: String = "正在处理页面",
        val progress: Float? = null
    ) : OrganizerScreenState()

    /**
     * Callers must supply the message; the recovery hint falls back to a default.
     */
    data class Error(
        val message: String,
        val recoveryHint: String = "请重试；已完成的页面不会丢失。"
    ) : OrganizerScreenState()
}
