package com.gallabex.fuyin.scanner.studio

private class SelectPage(private val id: String) : (MaterialToolsState) -> MaterialToolsState {
    /**
     * Selecting a page always empties suggestions and clears loading, even for the same id.
     */
    override fun invoke(s: MaterialToolsState) = s.copy(selectedPageId = id, suggestions = emptyList(), loading = false)
}
