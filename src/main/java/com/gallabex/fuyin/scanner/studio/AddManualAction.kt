/*
 * Forwards each box drawn in the preview to the view model's addManual.
 */
package com.gallabex.fuyin.scanner.studio

internal class AddManualAction(
    private val viewModel: MaterialToolsViewModel,
) : (SensitiveBox) -> Unit {
    override fun invoke(it: SensitiveBox) {
        viewModel.addManual(it)
    }
}
