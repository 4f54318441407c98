/*
 * Turns a chosen option index into a DeliveryFormatUpdate applied through the view model.
 */
package com.gallabex.fuyin.scanner.studio

internal class DeliveryFormatSelector(private val viewModel: MaterialToolsViewModel) : (Int) -> Unit {
    override fun invoke(index: Int) {
        this@DeliveryFormatSelector.viewModel.update(DeliveryFormatUpdate(index))
    }
}
