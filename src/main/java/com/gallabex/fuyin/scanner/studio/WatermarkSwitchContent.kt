package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class WatermarkSwitchContent(
    private val s: State<MaterialToolsState>,
    private val viewModel: MaterialToolsViewModel
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Reading s.value here subscribes this composable, so the switch recomposes when the state
        // changes.
        StudioSwitch("沿用项目水印", s.value.watermark, s.value.useWatermark, WatermarkSwitchChanged(viewModel))
    }
}
