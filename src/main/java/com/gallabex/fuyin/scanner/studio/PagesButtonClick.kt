package com.gallabex.fuyin.scanner.studio

/** Saves the page order as the list now shows it. */
internal class PagesButtonClick(private val viewModel: MaterialToolsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.saveOrder()
    }
}
