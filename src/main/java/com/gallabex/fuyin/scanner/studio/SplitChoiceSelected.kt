/*
 * Forwards the chosen orientation index to the view model as a SplitHorizontalUpdate.
 */
package com.gallabex.fuyin.scanner.studio

internal class SplitChoiceSelected(private val viewModel: MaterialToolsViewModel) : (Int) -> Unit {
    override fun invoke(it: Int) {
        viewModel.update(SplitHorizontalUpdate(it))
    }
}
