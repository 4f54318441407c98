/*
 * Stores the typed limit text cut to its first 8 characters, so "123456789" becomes "12345678".
 */
package com.gallabex.fuyin.scanner.studio

internal class SizeLimitUpdate(private val value: String) : (MaterialToolsState) -> MaterialToolsState {
    override fun invoke(it: MaterialToolsState): MaterialToolsState {
        return it.copy(limitText = this@SizeLimitUpdate.value.take(8))
    }
}
