/*
 * Forwards each slider value to the view model, unchanged, as a SplitFractionUpdate.
 */
package com.gallabex.fuyin.scanner.studio

internal class SplitFractionChanged(private val viewModel: MaterialToolsViewModel) : (Float) -> Unit {
    override fun invoke(it: Float) {
        viewModel.update(SplitFractionUpdate(it))
    }
}
