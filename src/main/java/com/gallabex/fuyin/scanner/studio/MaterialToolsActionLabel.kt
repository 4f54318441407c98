/*
 * Builds the Row content of an action button whose text follows the current state.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal fun MaterialToolsActionLabel(
    state: State<MaterialToolsState>
): @Composable RowScope.() -> Unit = {
    val item2 = if (state.value.outputs.isNotEmpty()) "返回调整" else when (state.value.tool) {
        MaterialTool.MIXED_COPY -> "生成复印 PDF"
        MaterialTool.UPLOAD_LIMIT -> "按要求生成文件"
        MaterialTool.WATERMARK_COPIES -> "生成独立用途副本"
        else -> "确认范围并生成副本"
    }
    Text(item2)
}
