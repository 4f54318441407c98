/*
 * Forwards a new checked value to the two-argument setSuggestion, keyed by the suggestion's id.
 */
package com.gallabex.fuyin.scanner.studio

internal class SuggestionToggleAction(
    private val viewModel: MaterialToolsViewModel,
    private val suggestion: SensitiveSuggestion,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        viewModel.setSuggestion(suggestion.id, it)
    }
}
