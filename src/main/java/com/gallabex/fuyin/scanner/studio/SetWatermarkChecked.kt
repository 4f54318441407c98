/*
 * A state transform that returns a copy of MaterialToolsState with useWatermark set to the given
 * flag.
 */
package com.gallabex.fuyin.scanner.studio

internal class SetWatermarkChecked(private val checked: Boolean) : (MaterialToolsState) -> MaterialToolsState {
    override fun invoke(state: MaterialToolsState): MaterialToolsState = state.copy(useWatermark = checked)
}
