/*
 * Text-field callback that forwards each edit to the view model as a SizeLimitUpdate.
 */
package com.gallabex.fuyin.scanner.studio

internal class SizeLimitInput(private val viewModel: MaterialToolsViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        this@SizeLimitInput.viewModel.update(SizeLimitUpdate(value))
    }
}
