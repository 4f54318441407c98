/*
 * Wraps viewModel.checkPages() as a no-argument callback for click handlers.
 */
package com.gallabex.fuyin.scanner.studio

internal class CheckPagesAction(private val viewModel: MaterialToolsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.checkPages()
    }
}
