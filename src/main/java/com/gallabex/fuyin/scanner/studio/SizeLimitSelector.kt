/*
 * Maps a preset index to a SizeLimitIndexUpdate, which sets both the limit text and the unit.
 */
package com.gallabex.fuyin.scanner.studio

internal class SizeLimitSelector(private val viewModel: MaterialToolsViewModel) : (Int) -> Unit {
    override fun invoke(index: Int) {
        this@SizeLimitSelector.viewModel.update(SizeLimitIndexUpdate(index))
    }
}
