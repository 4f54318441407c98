package com.gallabex.fuyin.scanner.studio

private class RemoveSuggestionAction(private val id: String) : (MaterialToolsState) -> MaterialToolsState {
    /**
     * Drops every suggestion with this id; an unknown id leaves the list unchanged.
     */
    override fun invoke(s: MaterialToolsState) = s.copy(suggestions = s.suggestions.filterNot { it.id == id })
}
