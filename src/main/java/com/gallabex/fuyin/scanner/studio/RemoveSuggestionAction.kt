package com.gallabex.fuyin.scanner.studio

internal class RemoveSuggestionAction(
    private val viewModel: MaterialToolsViewModel,
    private val suggestion: SensitiveSuggestion,
) : () -> Unit {
    override fun invoke() {
        // Removal is by id, so only the captured suggestion's id matters here.
        viewModel.removeSuggestion(suggestion.id)
    }
}
