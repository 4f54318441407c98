/*
 * Copies the state with format set to the DeliveryFormat entry at the stored index.
 */
package com.gallabex.fuyin.scanner.studio

internal class DeliveryFormatUpdate(private val index: Int) : (MaterialToolsState) -> MaterialToolsState {
    override fun invoke(it: MaterialToolsState): MaterialToolsState {
        // An index outside DeliveryFormat.values() throws.
        return it.copy(format = DeliveryFormat.values()[this@DeliveryFormatUpdate.index])
    }
}
