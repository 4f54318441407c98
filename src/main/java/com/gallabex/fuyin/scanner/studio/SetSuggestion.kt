/*
 * Reducer that sets the selected flag on the suggestion with the matching id; a null keepLastFour
 * keeps that suggestion's current value.
 */
package com.gallabex.fuyin.scanner.studio

internal class SetSuggestion(private val id: String, private val selected: Boolean, private val keepLastFour: Boolean?) : (MaterialToolsState) -> MaterialToolsState {
    override fun invoke(s: MaterialToolsState) = s.copy(suggestions = s.suggestions.map {
        if (it.id == id) it.copy(selected = selected, keepLastFour = keepLastFour ?: it.keepLastFour) else it
    })
}
