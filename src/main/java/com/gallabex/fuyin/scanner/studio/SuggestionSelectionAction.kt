/*
 * Forwards a new checked value to setSuggestion, together with the id and the selected flag
 * captured when this action was built.
 */
package com.gallabex.fuyin.scanner.studio

internal class SuggestionSelectionAction(
    private val viewModel: MaterialToolsViewModel,
    private val suggestion: SensitiveSuggestion,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        viewModel.setSuggestion(suggestion.id, suggestion.selected, it)
    }
}
