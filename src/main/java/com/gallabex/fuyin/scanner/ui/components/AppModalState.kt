/*
 * Closed set of modal kinds that share an id and title and add their own text and defaults, so a
 * when over the subtype covers every case.
 */
package com.gallabex.fuyin.scanner.ui.components

sealed class AppModalState {
    abstract val id: String
    abstract val title: String

    data class Confirmation(
        override val id: String,
        override val title: String,
        val message: String,
        val confirmLabel: String = "确认",
        val dismissLabel: String = "取消",
        val destructive: Boolean = false,
    ) : AppModalState()

    /**
     * A null selectedChoiceId means no option is selected, and the value is not checked against
     * the ids in choices.
     */
    data class Choice(
        override val id: String,
        override val title: String,
        val message: String? = null,
        val choices: List<AppModalChoice>,
        val selectedChoiceId: String?,
        val confirmLabel: String = "完成",
    ) : AppModalState()

    /**
     * The defaults set a range of 2 to 1000 characters and start with empty text.
     */
    data class TextInput(
        override val id: String,
        override val title: String,
        val message: String? = null,
        val initialText: String = "",
        val fieldLabel: String = "问题或建议",
        val placeholder: String = "请描述你遇到的问题",
        val submitLabel: String = "提交反馈",
        val minimumCharacters: Int = 2,
        val maximumCharacters: Int = 1000,
    ) : AppModalState()

    /**
     * Unlike the other kinds, retryLabel can be passed as null, and details default to an empty
     * list.
     */
    data class ErrorDetails(
        override val id: String,
        override val title: String = "操作未完成",
        val message: String,
        val details: List<AppErrorDetail> = emptyList(),
        val recoveryHint: String? = null,
        val retryLabel: String? = "重试",
    ) : AppModalState()
}
