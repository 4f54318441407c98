/*
 * Appends a user-drawn box to the suggestions as a selected entry, numbered one past the entries
 * whose ids start with manual.
 */
package com.gallabex.fuyin.scanner.studio

internal class ManualSuggestionUpdate(
    private val box: SensitiveBox
) : (MaterialToolsState) -> MaterialToolsState {
    override fun invoke(s: MaterialToolsState): MaterialToolsState {
        val id = "manual_${System.nanoTime()}"
        val itemIndex = s.suggestions.count { it.id.startsWith("manual") } + 1
        return s.copy(suggestions = s.suggestions + SensitiveSuggestion(id, "手动遮挡 $itemIndex", box, selected = true))
    }
}
