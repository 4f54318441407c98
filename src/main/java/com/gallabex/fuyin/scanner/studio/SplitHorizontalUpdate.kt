/*
 * Copies the state, setting splitHorizontal to true for index 1 and false for any other index.
 */
package com.gallabex.fuyin.scanner.studio

internal class SplitHorizontalUpdate(private val index: Int) : (MaterialToolsState) -> MaterialToolsState {
    override fun invoke(it: MaterialToolsState): MaterialToolsState {
        return it.copy(splitHorizontal = index == 1)
    }
}
