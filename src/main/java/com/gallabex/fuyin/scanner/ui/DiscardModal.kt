package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ui.components.AppModalState

/** Asked on back from the layout screen; confirming "discard_project" returns home. */
internal fun discardModal(): AppModalState = AppModalState.Confirmation(
    id = "discard_project",
    title = "放弃本次排版？",
    message = "已保存的页面仍在项目中，可稍后在材料库继续处理。",
    confirmLabel = "放弃并返回",
    destructive = true,
)
