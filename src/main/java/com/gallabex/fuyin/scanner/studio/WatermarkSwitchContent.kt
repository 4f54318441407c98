/*
 * Builds card content holding one switch that gets the current watermark and useWatermark from s.
 * Because s.value is read inside the lambda, the switch recomposes when the state changes, and
 * each toggle goes through WatermarkSwitchChanged.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal fun WatermarkSwitchContent(
    s: State<MaterialToolsState>,
    viewModel: MaterialToolsViewModel
): @Composable ColumnScope.() -> Unit = {
    StudioSwitch("沿用项目水印", s.value.watermark, s.value.useWatermark, WatermarkSwitchChanged(viewModel))
}
