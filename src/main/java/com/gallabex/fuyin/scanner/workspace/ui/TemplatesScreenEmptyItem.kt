/*
 * Renders the templates list's inline empty state, with title and message picked by whether the
 * selected kind is SCAN.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.TemplatesScreenEmptyItem(
    selectedKind: WorkspaceTemplateKind,
    actions: TemplateActions,
) {
    WorkspaceInlineEmpty(
        title = if (selectedKind == WorkspaceTemplateKind.SCAN) "还没有扫描模板" else "还没有水印模板",
        message = if (selectedKind == WorkspaceTemplateKind.SCAN) {
            "保存页面类型、排序和导出偏好，下次可直接使用。"
        } else {
            "保存用途、接收方或有效期文字，减少重复输入。"
        },
        actionText = if (selectedKind == WorkspaceTemplateKind.WATERMARK) "新建模板" else null,
        onAction = if (selectedKind == WorkspaceTemplateKind.WATERMARK) {
            { actions.onCreateTemplate(selectedKind) }
        } else {
            null
        },
    )
}
