/*
 * Builds the copy-layout card body. Three option rows are bound to state.value.mixedSpec, and each
 * sends its picked index to a handler that updates the view model. A printing hint follows the
 * rows.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.gallabex.fuyin.scanner.ui.theme.inkMuted

internal fun CopyLayoutCardContent(state: State<MaterialToolsState>, viewModel: MaterialToolsViewModel): @Composable ColumnScope.() -> Unit = {
    Choices(listOf("单列", "双列"), state.value.mixedSpec.columns - 1, MixedSpecCountHandler(viewModel))
    Choices(listOf("竖向 A4", "横向 A4"), if (state.value.mixedSpec.landscape) 1 else 0, MixedSpecFlagHandler(viewModel))
    Choices(CopyAlignment.values().map { it.title }, state.value.mixedSpec.alignment.ordinal, MixedSpecAlignmentHandler(viewModel))
    Text("卡片原尺寸以 85.6mm 宽排版。请先裁掉拍摄背景；打印时选择实际大小 / 100%。", color = inkMuted, style = MaterialTheme.typography.bodySmall)
}
