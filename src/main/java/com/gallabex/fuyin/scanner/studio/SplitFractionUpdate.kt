/*
 * Returns a copy of the state with splitFraction replaced, keeping every other field.
 */
package com.gallabex.fuyin.scanner.studio

internal class SplitFractionUpdate(private val splitFraction: Float) : (MaterialToolsState) -> MaterialToolsState {
    override fun invoke(it: MaterialToolsState): MaterialToolsState {
        return it.copy(splitFraction = splitFraction)
    }
}
