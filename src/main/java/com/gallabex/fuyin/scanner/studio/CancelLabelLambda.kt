package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** 取消按钮文案 lambda：可取消时显示"取消"，否则显示"正在保存"。 */
private fun cancelLabelLambda(s: State<MaterialToolsState>): @Composable RowScope.() -> Unit = {
    Text(if (s.value.cancellable) "取消" else "正在保存")
}
