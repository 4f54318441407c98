/*
 * Click handler that asks the view model to run sensitive-field recognition.
 */
package com.gallabex.fuyin.scanner.studio

internal class RecognizeSensitiveAction(
    private val viewModel: MaterialToolsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.recognizeSensitive()
    }
}
