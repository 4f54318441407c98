/*
 * Flips limitInMb without touching limitText, so the same number switches between KB and MB.
 */
package com.gallabex.fuyin.scanner.studio

internal object ToggleLimitUnit : (MaterialToolsState) -> MaterialToolsState {
    override fun invoke(it: MaterialToolsState): MaterialToolsState {
        return it.copy(limitInMb = !it.limitInMb)
    }
}
