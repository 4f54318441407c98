package com.gallabex.fuyin.scanner.studio

internal class SelectPage(private val id: String) : (MaterialToolsState) -> MaterialToolsState {
    /**
     * Selecting a page always empties suggestions and clears ocrComplete, even for the same id, so
     * boxes found on one page are never burnt into another page's copy.
     */
    override fun invoke(s: MaterialToolsState) = s.copy(selectedPageId = id, suggestions = emptyList(), ocrComplete = false)
}
