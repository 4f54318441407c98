package com.gallabex.fuyin.scanner.studio

internal class ReviewUpdate(
    private val id: String,
    private val side: PageSide?,
    private val group: Int?
) : (MaterialToolsState) -> MaterialToolsState {
    /**
     * Null side or group keeps the page's value; pairingConfirmed is cleared even when no page
     * matches.
     */
    override fun invoke(s: MaterialToolsState): MaterialToolsState =
        s.copy(reviews = s.reviews.map {
            if (it.pageId != id) {
                it
            } else {
                // Group numbers are kept within 1..40
                it.copy(side = side ?: it.side, group = (group ?: it.group).coerceIn(1, 40))
            }
        }, pairingConfirmed = false)
}
