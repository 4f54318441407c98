package com.gallabex.fuyin.scanner.studio

internal class MoveItem(
    private val to: Int,
    private val from: Int
) : (MaterialToolsState) -> MaterialToolsState {
    override fun invoke(s: MaterialToolsState): MaterialToolsState {
        val list = s.pages.toMutableList()
        // Index to applies after removal; any move clears pairingConfirmed.
        list.add(to, list.removeAt(from))
        return s.copy(pages = list, pairingConfirmed = false)
    }
}
