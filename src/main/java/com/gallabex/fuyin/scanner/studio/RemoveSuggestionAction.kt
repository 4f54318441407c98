/*
 * Deletes one suggestion. The click handler passes the suggestion's id to the view model's
 * removeSuggestion.
 */
package com.gallabex.fuyin.scanner.studio

internal class RemoveSuggestionAction(
    private val viewModel: MaterialToolsViewModel,
    private val suggestion: SensitiveSuggestion,
) : () -> Unit {
    override fun invoke() {
        viewModel.removeSuggestion(suggestion.id)
    }
}

/**
 * Reducer that drops every suggestion whose id matches. An unknown id yields an equal copy.
 */
internal class RemoveSuggestion(private val id: String) : (MaterialToolsState) -> MaterialToolsState {
    override fun invoke(s: MaterialToolsState) = s.copy(suggestions = s.suggestions.filterNot { it.id == id })
}
