/*
 * A switch callback that passes each new checked value to viewModel.update as a
 * SetWatermarkChecked transform.
 */
package com.gallabex.fuyin.scanner.studio

internal class WatermarkSwitchChanged(private val viewModel: MaterialToolsViewModel) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        viewModel.update(SetWatermarkChecked(checked))
    }
}
