/*
 * Forwards each progress message to the view model's progress method.
 */
package com.gallabex.fuyin.scanner.studio

private class OutputProgressReporter2(
    private val viewModel: MaterialToolsViewModel
) : (String) -> Unit {
    override fun invoke(message: String) {
        viewModel.progress(message)
    }
}
